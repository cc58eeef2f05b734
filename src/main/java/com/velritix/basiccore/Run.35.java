package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Program state is held in static fields, so every instance and every caller shares one program
 * and one scan cursor.
 */
public class Run extends Activity implements SensorEventListener,LocationListener,TextToSpeech.OnInitListener,View.OnClickListener {
	private static SocketConnection[] keywordTable;

	/**
	 * This stays null until a program is loaded. nextKeywordCode reads programLines[lineIndex]
	 * without a check, so a program must be loaded and lineIndex must be in range before it runs.
	 */
	private static Frame[] programLines = null;
	private static int lineIndex = 0;
	/**
	 * This is the character offset into programLines[lineIndex].text. Each matched keyword moves
	 * it forward by exactly that keyword's length.
	 */
	private static int position = 0;

	/**
	 * Rows are inflated without a parent in getView, which is what this lint suppression covers.
	 */
	@SuppressLint("InflateParams")
	final class FileListAdapter extends ArrayAdapter<String> {
		/**
		 * getView takes its labels from this array, not from the adapter's list, so both must hold
		 * the same entries in the same order.
		 */
		private String[] items;

		public FileListAdapter(Context context, int textViewResourceId, int itemsList, String[] items) {
			super(context, textViewResourceId, itemsList, items);
			this.items = items;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is used as is, so only a null convertView costs an inflation.
			View listItemView = convertView;
			if (listItemView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// With null as root, layout params declared on the row's root element are dropped
				// and the row takes the list's defaults.
				listItemView = vi.inflate(R.layout.listrowfile, null);
			}
			TextView tvFileName;
			tvFileName = (TextView) listItemView.findViewById(R.id.tvFileName);
			// The label is set on every call, so a recycled row never keeps the previous item's
			// name.
			tvFileName.setText(items[position]);
			// setTextSize without a unit takes scaled pixels (sp), so the size follows the user's
			// font-size setting.
			tvFileName.setTextSize(20);
			// 0x11 is Gravity.CENTER, the combination of CENTER_VERTICAL (0x10) and
			// CENTER_HORIZONTAL (0x01).
			tvFileName.setGravity(0x11);
			tvFileName.setTextColor(Color.GREEN);

			return listItemView;
		}

	}

	// Matches a keyword starting with S at the current position, moves past it and returns its token code
	private static int nextKeywordCode () {
		// Every test uses regionMatches with ignoreCase true, so "sqrt" and "SQRT" give the same
		// code. A name running past the end of the line fails to match, because regionMatches
		// returns false for an out-of-range region. The first match wins. If nothing matches, 999
		// is returned and position is left unchanged.
		String line = programLines[lineIndex].text;

		// A plain name matches only when the character after it fails isIdentChar. So "SHELL("
		// returns 10155 and moves position by 5, while "SHELLX" falls through to the later tests.
		if (line.regionMatches(true, position, "SHELL", 0, 5)) {
			if (!isIdentChar (charAtCurrentLine (position+5))) {
				position += 5;
				return 10155;
			}
		}
		if (line.regionMatches(true, position, "STEP", 0, 4)) {
			if (!isIdentChar (charAtCurrentLine (position+4))) {
				position += 4;
				return 1021;
			}
		}
		if (line.regionMatches(true, position, "SELECT", 0, 6)) {
			if (!isIdentChar (charAtCurrentLine (position+6))) {
				position += 6;
				return 10018;
			}
		}
		// Names ending in $ skip the boundary test because the $ closes the word. For example,
		// "STR$X" returns 30002 and leaves position on the X.
		if (line.regionMatches(true, position, "STR$", 0, 4)) {
			position += 4;
			return 30002;
		}
		if (line.regionMatches(true, position, "STRING$", 0, 7)) {
			position += 7;
			return 30008;
		}
		if (line.regionMatches(true, position, "SCINOT$", 0, 7)) {
			position += 7;
			return 30012;
		}
		if (line.regionMatches(true, position, "SCREENX", 0, 7)) {
			if (!isIdentChar (charAtCurrentLine (position+7))) {
				position += 7;
				return 20089;
			}
		}
		if (line.regionMatches(true, position, "SCREENY", 0, 7)) {
			if (!isIdentChar (charAtCurrentLine (position+7))) {
				position += 7;
				return 20090;
			}
		}
		if (line.regionMatches(true, position, "SQRT", 0, 4)) {
			if (!isIdentChar (charAtCurrentLine (position+4))) {
				position += 4;
				return 20019;
			}
		}
		if (line.regionMatches(true, position, "SIGN", 0, 4)) {
			if (!isIdentChar (charAtCurrentLine (position+4))) {
				position += 4;
				return 20028;
			}
		}
		// If isIdentChar accepts letters, SIN cannot swallow SINH: the H fails the boundary test
		// and SINH is tried next. SENDEMAIL/SENDEMAILAUTO, SQLQUERY/SQLQUERYRAW and
		// SQLCLOSE/SQLCLOSECURSOR rely on the same check, so their order does not change the
		// result.
		if (line.regionMatches(true, position, "SIN", 0, 3)) {
			if (!isIdentChar (charAtCurrentLine (position+3))) {
				position += 3;
				return 20002;
			}
		}
		if (line.regionMatches(true, position, "SINH", 0, 4)) {
			if (!isIdentChar (charAtCurrentLine (position+4))) {
				position += 4;
				return 20003;
			}
		}
		if (line.regionMatches(true, position, "SENSORS", 0, 7)) {
			if (!isIdentChar (charAtCurrentLine (position+7))) {
				position += 7;
				return 10147;
			}
		}
		if (line.regionMatches(true, position, "SUB", 0, 3)) {
			if (!isIdentChar (charAtCurrentLine (position+3))) {
				position += 3;
				return 10150;
			}
		}
		if (line.regionMatches(true, position, "SETAUDIOLOOP", 0, 12)) {
			if (!isIdentChar (charAtCurrentLine (position+12))) {
				position += 12;
				return 10231;
			}
		}
		if (line.regionMatches(true, position, "STOPAUDIO", 0, 9)) {
			if (!isIdentChar (charAtCurrentLine (position+9))) {
				position += 9;
				return 10121;
			}
		}
		if (line.regionMatches(true, position, "STOPVIDEO", 0, 9)) {
			if (!isIdentChar (charAtCurrentLine (position+9))) {
				position += 9;
				return 10126;
			}
		}
		if (line.regionMatches(true, position, "SAVEBITMAP", 0, 10)) {
			if (!isIdentChar (charAtCurrentLine (position+10))) {
				position += 10;
				return 10145;
			}
		}
		if (line.regionMatches(true, position, "SCANBARCODE", 0, 11)) {
			if (!isIdentChar (charAtCurrentLine (position+11))) {
				position += 11;
				return 10092;
			}
		}
		if (line.regionMatches(true, position, "SENDEMAILAUTO", 0, 13)) {
			if (!isIdentChar (charAtCurrentLine (position+13))) {
				position += 13;
				return 10096;
			}
		}
		if (line.regionMatches(true, position, "SENDEMAIL", 0, 9)) {
			if (!isIdentChar (charAtCurrentLine (position+9))) {
				position += 9;
				return 10095;
			}
		}
		if (line.regionMatches(true, position, "STTINPUT", 0, 8)) {
			if (!isIdentChar (charAtCurrentLine (position+8))) {
				position += 8;
				return 10185;
			}
		}
		if (line.regionMatches(true, position, "STROKEWIDTH", 0, 11)) {
			if (!isIdentChar (charAtCurrentLine (position+11))) {
				position += 11;
				return 10180;
			}
		}
		// Each SET name below is tried only when SET starts at position. If none of them matches,
		// control falls through to the SQL group and the remaining tests, none of which begins
		// with SET, and the method ends at 999.
		if (line.regionMatches(true, position, "SET", 0, 3)) {
			if (line.regionMatches(true, position, "SETAUDIOPOSITION", 0, 16)) {
				if (!isIdentChar (charAtCurrentLine (position+16))) {
					position += 16;
					return 10118;
				}
			}
			if (line.regionMatches(true, position, "SETAUDIOVOLUME", 0, 14)) {
				if (!isIdentChar (charAtCurrentLine (position+14))) {
					position += 14;
					return 10184;
				}
			}


			if (line.regionMatches(true, position, "SETVIDEOPOSITION", 0, 16)) {
				if (!isIdentChar (charAtCurrentLine (position+16))) {
					position += 16;
					return 10123;
				}
			}
			if (line.regionMatches(true, position, "SETCLIPBOARD", 0, 12)) {
				if (!isIdentChar (charAtCurrentLine (position+12))) {
					position += 12;
					return 10149;
				}
			}
			if (line.regionMatches(true, position, "SETSCALE", 0, 8)) {
				if (!isIdentChar (charAtCurrentLine (position+8))) {
					position += 8;
					return 10128;
				}
			}
			if (line.regionMatches(true, position, "SETDRAWINGSURFACE", 0, 17)) {
				if (!isIdentChar (charAtCurrentLine (position+17))) {
					position += 17;
					return 10129;
				}
			}
			if (line.regionMatches(true, position, "SETFILETIME", 0, 11)) {
				if (!isIdentChar (charAtCurrentLine (position+11))) {
					position += 11;
					return 20114;
				}
			}
			if (line.regionMatches(true, position, "SETONTOUCHSUB", 0, 13)) {
				if (!isIdentChar (charAtCurrentLine (position+13))) {
					position += 13;
					return 10239;
				}
			}
			if (line.regionMatches(true, position, "SETONPAUSESUB", 0, 13)) {
				if (!isIdentChar (charAtCurrentLine (position+13))) {
					position += 13;
					return 10240;
				}
			}
			if (line.regionMatches(true, position, "SETONRESUMESUB", 0, 14)) {
				if (!isIdentChar (charAtCurrentLine (position+14))) {
					position += 14;
					return 10241;
				}
			}
			if (line.regionMatches(true, position, "SETONKEYSUB", 0, 11)) {
				if (!isIdentChar (charAtCurrentLine (position+11))) {
					position += 11;
					return 10242;
				}
			}
			if (line.regionMatches(true, position, "SETONBACKBUTTONSUB", 0, 18)) {
				if (!isIdentChar (charAtCurrentLine (position+18))) {
					position += 18;
					return 10243;
				}
			}
			if (line.regionMatches(true, position, "SETONGENSPRITEANIMLOOPSUB", 0, 25)) {
				if (!isIdentChar (charAtCurrentLine (position+25))) {
					position += 25;
					return 10251;
				}
			}

			if (line.regionMatches(true, position, "SETONGENSPRITEANIMENDSUB", 0, 24)) {
				if (!isIdentChar (charAtCurrentLine (position+24))) {
					position += 24;
					return 10252;
				}
			}
			if (line.regionMatches(true, position, "SETONGENSPRITECOLLISIONSUB", 0, 26)) {
				if (!isIdentChar (charAtCurrentLine (position+26))) {
					position += 26;
					return 10253;
				}
			}
			if (line.regionMatches(true, position, "SETONGENSPRITESTATSSUB", 0, 22)) {
				if (!isIdentChar (charAtCurrentLine (position+22))) {
					position += 22;
					return 10328;
				}
			}
			if (line.regionMatches(true, position, "SETONGENSPRITETERMVELSUB", 0, 24)) {
				if (!isIdentChar (charAtCurrentLine (position+24))) {
					position += 24;
					return 10268;
				}
			}
			if (line.regionMatches(true, position, "SETONGENSPRITEBOUNDSSUB", 0, 23)) {
				if (!isIdentChar (charAtCurrentLine (position+23))) {
					position += 23;
					return 10254;
				}
			}
			if (line.regionMatches(true, position, "SETONGENSPRITETOUCHSUB", 0, 22)) {
				if (!isIdentChar (charAtCurrentLine (position+22))) {
					position += 22;
					return 10259;
				}
			}
			if (line.regionMatches(true, position, "SETONGENSPRITEMODIFIERSUB", 0, 25)) {
				if (!isIdentChar (charAtCurrentLine (position+25))) {
					position += 25;
					return 10267;
				}
			}
			if (line.regionMatches(true, position, "SETONGENTEXTMODIFIERSUB", 0, 23)) {
				if (!isIdentChar (charAtCurrentLine (position+23))) {
					position += 23;
					return 10288;
				}
			}
			if (line.regionMatches(true, position, "SETONGENBACKGROUNDMODIFIERSUB", 0, 29)) {
				if (!isIdentChar (charAtCurrentLine (position+29))) {
					position += 29;
					return 10292;
				}
			}
			if (line.regionMatches(true, position, "SETONSQLEXCEPTIONSUB", 0, 20)) {
				if (!isIdentChar (charAtCurrentLine (position+20))) {
					position += 20;
					return 10330;
				}
			}
		}//SET STARTS finish

		// The same grouping applies to SQL names. The SQLGET subgroup is entered only when SQLGET
		// is present. A miss there falls through to the other SQL names, none of which begins with
		// SQLGET.
		if (line.regionMatches(true, position, "SQL", 0, 3)) {

			if (line.regionMatches(true, position, "SQLGET", 0, 6)) {
				/////////////////////////////////////////////
				//SQLGET
				/////////////////////////////////////////////
				if (line.regionMatches(true, position, "SQLGETPOS", 0, 9)) {
					if (!isIdentChar (charAtCurrentLine (position+9))) {
						position += 9;
						return 20064;
					}
				}
				if (line.regionMatches(true, position, "SQLGETINT", 0, 9)) {
					if (!isIdentChar (charAtCurrentLine (position+9))) {
						position += 9;
						return 20061;
					}
				}
				if (line.regionMatches(true, position, "SQLGETLONG", 0, 10)) {
					if (!isIdentChar (charAtCurrentLine (position+10))) {
						position += 10;
						return 20062;
					}
				}
				if (line.regionMatches(true, position, "SQLGETFLOAT", 0, 11)) {
					if (!isIdentChar (charAtCurrentLine (position+11))) {
						position += 11;
						return 20060;
					}
				}
				if (line.regionMatches(true, position, "SQLGETSHORT", 0, 11)) {
					if (!isIdentChar (charAtCurrentLine (position+11))) {
						position += 11;
						return 20063;
					}
				}
				if (line.regionMatches(true, position, "SQLGETDOUBLE", 0, 12)) {
					if (!isIdentChar (charAtCurrentLine (position+12))) {
						position += 12;
						return 20059;
					}
				}
				// These $ names carry no boundary test. Any characters after the $ stay in place
				// for the caller to scan next.
				if (line.regionMatches(true, position, "SQLGETSTRING$", 0, 13)) {
					position += 13;
					return 30067;
				}
				if (line.regionMatches(true, position, "SQLGETI$", 0, 8)) {
					position += 8;
					return 30068;
				}
				if (line.regionMatches(true, position, "SQLGETA$", 0, 8)) {
					position += 8;
					return 45013;
				}
				if (line.regionMatches(true, position, "SQLGETALL$", 0, 10)) {
					position += 10;
					return 45014;
				}
				if (line.regionMatches(true, position, "SQLGETCOLINDEX", 0, 14)) {
					if (!isIdentChar (charAtCurrentLine (position+14))) {
						position += 14;
						return 20057;
					}
				}
				if (line.regionMatches(true, position, "SQLGETCOLCOUNT", 0, 14)) {
					if (!isIdentChar (charAtCurrentLine (position+14))) {
						position += 14;
						return 20056;
					}
				}
				if (line.regionMatches(true, position, "SQLGETRECCOUNT", 0, 14)) {
					if (!isIdentChar (charAtCurrentLine (position+14))) {
						position += 14;
						return 20058;
					}
				}
				// SQLGETCOLNAME$ and SQLGETCOLNAMES$ never collide, because the 14th character is
				// $ in the first and S in the second.
				if (line.regionMatches(true, position, "SQLGETCOLNAME$", 0, 14)) {
					position += 14;
					return 30066;
				}
				if (line.regionMatches(true, position, "SQLGETCOLNAMES$", 0, 15)) {
					position += 15;
					return 45011;
				}
				if (line.regionMatches(true, position, "SQLGETTABLENAMES$", 0, 17)) {
					position += 17;
					return 45012;
				}
			}//SQLGET finish

			/////////////////////////////////////////////
			//OTHERS SQL
			/////////////////////////////////////////////
			if (line.regionMatches(true, position, "SQLPOS", 0, 6)) {
				if (!isIdentChar (charAtCurrentLine (position+6))) {
					position += 6;
					return 20070;
				}
			}
			if (line.regionMatches(true, position, "SQLLAST", 0, 7)) {
				if (!isIdentChar (charAtCurrentLine (position+7))) {
					position += 7;
					return 20067;
				}
			}
			if (line.regionMatches(true, position, "SQLNEXT", 0, 7)) {
				if (!isIdentChar (charAtCurrentLine (position+7))) {
					position += 7;
					return 20068;
				}
			}
			if (line.regionMatches(true, position, "SQLPREV", 0, 7)) {
				if (!isIdentChar (charAtCurrentLine (position+7))) {
					position += 7;
					return 20069;
				}
			}
			if (line.regionMatches(true, position, "SQLMOVE", 0, 7)) {
				if (!isIdentChar (charAtCurrentLine (position+7))) {
					position += 7;
					return 20065;
				}
			}
			if (line.regionMatches(true, position, "SQLFIRST", 0, 8)) {
				if (!isIdentChar (charAtCurrentLine (position+8))) {
					position += 8;
					return 20066;
				}
			}
			if (line.regionMatches(true, position, "SQLQUERYRAW", 0, 11)) {
				if (!isIdentChar (charAtCurrentLine (position+11))) {
					position += 11;
					return 50004;
				}
			}
			if (line.regionMatches(true, position, "SQLQUERYA", 0, 9)) {
				if (!isIdentChar (charAtCurrentLine (position+9))) {
					position += 9;
					return 50007;
				}
			}
			if (line.regionMatches(true, position, "SQLQUERYI", 0, 9)) {
				if (!isIdentChar (charAtCurrentLine (position+9))) {
					position += 9;
					return 50008;
				}
			}
			if (line.regionMatches(true, position, "SQLQUERY", 0, 8)) {
				if (!isIdentChar (charAtCurrentLine (position+8))) {
					position += 8;
					return 50005;
				}
			}
			if (line.regionMatches(true, position, "SQLEXEC", 0, 7)) {
				if (!isIdentChar (charAtCurrentLine (position+7))) {
					position += 7;
					return 10052;
				}
			}
			if (line.regionMatches(true, position, "SQLINSERTA", 0, 10)) {
				if (!isIdentChar (charAtCurrentLine (position+10))) {
					position += 10;
					return 10058;
				}
			}
			if (line.regionMatches(true, position, "SQLINSERTI", 0, 10)) {
				if (!isIdentChar (charAtCurrentLine (position+10))) {
					position += 10;
					return 10059;
				}
			}
			if (line.regionMatches(true, position, "SQLINSERT", 0, 9)) {
				if (!isIdentChar (charAtCurrentLine (position+9))) {
					position += 9;
					return 10057;
				}
			}
			if (line.regionMatches(true, position, "SQLUPDATEA", 0, 10)) {
				if (!isIdentChar (charAtCurrentLine (position+10))) {
					position += 10;
					return 10061;
				}
			}
			if (line.regionMatches(true, position, "SQLUPDATEI", 0, 10)) {
				if (!isIdentChar (charAtCurrentLine (position+10))) {
					position += 10;
					return 10062;
				}
			}
			if (line.regionMatches(true, position, "SQLUPDATE", 0, 9)) {
				if (!isIdentChar (charAtCurrentLine (position+9))) {
					position += 9;
					return 10060;
				}
			}
			if (line.regionMatches(true, position, "SQLDELETE", 0, 9)) {
				if (!isIdentChar (charAtCurrentLine (position+9))) {
					position += 9;
					return 10063;
				}
			}
			if (line.regionMatches(true, position, "SQLADDTABLEA", 0, 12)) {
				if (!isIdentChar (charAtCurrentLine (position+12))) {
					position += 12;
					return 10054;
				}
			}
			if (line.regionMatches(true, position, "SQLADDTABLEI", 0, 12)) {
				if (!isIdentChar (charAtCurrentLine (position+12))) {
					position += 12;
					return 10055;
				}
			}
			if (line.regionMatches(true, position, "SQLADDTABLE", 0, 11)) {
				if (!isIdentChar (charAtCurrentLine (position+11))) {
					position += 11;
					return 10053;
				}
			}
			if (line.regionMatches(true, position, "SQLDELTABLE", 0, 11)) {
				if (!isIdentChar (charAtCurrentLine (position+11))) {
					position += 11;
					return 10056;
				}
			}
			if (line.regionMatches(true, position, "SQLOPEN", 0, 7)) {
				if (!isIdentChar (charAtCurrentLine (position+7))) {
					position += 7;
					return 10050;
				}
			}
			if (line.regionMatches(true, position, "SQLCLOSE", 0, 8)) {
				if (!isIdentChar (charAtCurrentLine (position+8))) {
					position += 8;
					return 10051;
				}
			}
			if (line.regionMatches(true, position, "SQLCURSOR", 0, 9)) {
				if (!isIdentChar (charAtCurrentLine (position+9))) {
					position += 9;
					return 50006;
				}
			}
			if (line.regionMatches(true, position, "SQLCLOSECURSOR", 0, 14)) {
				if (!isIdentChar (charAtCurrentLine (position+14))) {
					position += 14;
					return 10064;
				}
			}

		}// SQL starts finish

		if (line.regionMatches(true, position, "STRINGTOBASE64$", 0, 15)) {
			position += 15;
			return 30098;
		}
		if (line.regionMatches(true, position, "STRINGTOUTF8$", 0, 13)) {
			position += 13;
			return 30101;
		}
		if (line.regionMatches(true, position, "SAVECODE$", 0, 9)) {
			position += 9;
			return 30103;
		}
		// SORT$ must stay ahead of SORT. If isIdentChar rejects '$', the SORT test would accept
		// "SORT$" and leave the $ behind.
		if (line.regionMatches(true, position, "SORT$", 0, 5)) {
			position += 5;
			return 45000;
		}
		if (line.regionMatches(true, position, "SORT", 0, 4)) {
			if (!isIdentChar (charAtCurrentLine (position+4))) {
				position += 4;
				return 40001;
			}
		}
		// no keyword matched
		return 999;
	}

}
