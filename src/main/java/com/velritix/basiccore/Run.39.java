package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Activity that runs a compiled program. The matchers below scan a keyword at the cursor and
 * return its numeric code.
 */
public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener,
        View.OnClickListener {

    /**
     * These statics form the scanner cursor shared by every matcher: lines[current_line].text is
     * the text scanned, and ic is the offset in it. The matchers read lines[current_line] without
     * a check, so lines must be set and current_line in range before any of them runs. A matcher
     * moves only ic, never current_line.
     */
    private static Frame[] lines = null;   // compiled program lines
    private static int current_line = 0;   // currently executing line
    private static int ic = 0;             // index position within current line

    private static SocketConnection[] keywordTable;
	
	/**
	 * Non-static so getView can call the enclosing Activity's getSystemService. The lint
	 * suppression covers the inflate call with a null parent in getView.
	 */
	@SuppressLint("InflateParams")
	final class FileListAdapter extends ArrayAdapter<String> {

		private String[] items;

		/**
		 * Keeps the same array handed to ArrayAdapter, so getView can index it by position.
		 */
		public FileListAdapter(Context context, int rowResource,
				int textViewId, String[] items) {
			super(context, rowResource, textViewId, items);

			this.items = items;

		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; a new one is inflated only when the list has none to
			// give.
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// With a null root, layout params on the row layout's root element are not
				// applied.
				v = vi.inflate(R.layout.listrowfile, null);

			}

			TextView tvFileName = (TextView) v.findViewById(R.id.tvFileName);
			String s = items[position];

			// Text, size, centering and colour are set on every call, so a recycled row never
			// keeps another row's look. setTextSize(20) is in scaled pixels.
			tvFileName.setText(s);
			tvFileName.setTextSize(20);
			tvFileName.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			tvFileName.setTextColor(0xff00ff00);

			return v;
		}

	}

    /**
     * Tries the H keywords at ic, ignoring case, and on a match advances ic past the name and
     * returns its code. The first test that passes wins, so order matters. Names without '$' match
     * only when the character after them fails isIdentChar. Names ending in '$' skip that check,
     * because the '$' ends them. regionMatches returns false when the name would run past the end
     * of the line, so a short tail cannot throw there. Example: with ic at 4 in "x = hypot(3,4)",
     * HYPOT matches. If '(' is not an identifier character, ic becomes 9 and 20013 is returned.
     */
    private static int matchHKeyword() {
        final String b = lines[current_line].text;
        if (b.regionMatches(true,ic,"HYPOT",0,"HYPOT".length()) && !isIdentChar(charAtCurrentLine(ic+"HYPOT".length()))) { ic += "HYPOT".length(); return 20013; }
        // No boundary test: "HEX$A" still matches. ic moves by 4 and the A is left for the next
        // scan.
        if (b.regionMatches(true,ic,"HEX$",0,"HEX$".length())) { ic += "HEX$".length(); return 30016; }
        if (b.regionMatches(true,ic,"HEXDEC",0,"HEXDEC".length()) && !isIdentChar(charAtCurrentLine(ic+"HEXDEC".length()))) { ic += "HEXDEC".length(); return 20085; }
        if (b.regionMatches(true,ic,"HIDESKB",0,"HIDESKB".length()) && !isIdentChar(charAtCurrentLine(ic+"HIDESKB".length()))) { ic += "HIDESKB".length(); return 10030; }
        // Prefix gate only: it consumes nothing. Every name in this block must begin with HTTP, or
        // it is never reached. If none inside match, control goes on to the HTML tests.
        if (b.regionMatches(true,ic,"HTTP",0,4)) {
            // Tried before HTTPGET$, but the two differ at the eighth character, so neither can
            // shadow the other.
            if (b.regionMatches(true,ic,"HTTPGETCOOKIE$",0,"HTTPGETCOOKIE$".length())) { ic += "HTTPGETCOOKIE$".length(); return 30081; }
            if (b.regionMatches(true,ic,"HTTPSETCOOKIE",0,"HTTPSETCOOKIE".length()) && !isIdentChar(charAtCurrentLine(ic+"HTTPSETCOOKIE".length()))) { ic += "HTTPSETCOOKIE".length(); return 10085; }
            if (b.regionMatches(true,ic,"HTTPDOWNLOAD",0,"HTTPDOWNLOAD".length()) && !isIdentChar(charAtCurrentLine(ic+"HTTPDOWNLOAD".length()))) { ic += "HTTPDOWNLOAD".length(); return 20077; }
            // Records ERR_OBSOLETE_FUNCTION, yet still consumes the name and returns its code.
            if (b.regionMatches(true,ic,"HTTPGET$",0,"HTTPGET$".length())) { ic += "HTTPGET$".length(); setErrorCode(R.string.ERR_OBSOLETE_FUNCTION, (String) null); return 30082; }
            if (b.regionMatches(true,ic,"HTTPPOST$",0,"HTTPPOST$".length())) { ic += "HTTPPOST$".length(); setErrorCode(R.string.ERR_OBSOLETE_FUNCTION, (String) null); return 30083; }
            // Must stay after HTTPGET$ and HTTPPOST$. This test passes whenever the next character
            // is not an identifier character, so if '$' is not one, it would claim the '$' forms
            // first.
            if (b.regionMatches(true,ic,"HTTPGET",0,"HTTPGET".length()) && !isIdentChar(charAtCurrentLine(ic+"HTTPGET".length()))) { ic += "HTTPGET".length(); return 10157; }
            if (b.regionMatches(true,ic,"HTTPPOST",0,"HTTPPOST".length()) && !isIdentChar(charAtCurrentLine(ic+"HTTPPOST".length()))) { ic += "HTTPPOST".length(); return 10158; }
            // Reached for "HTTPGETERROR$" only because the HTTPGET test above fails when it is
            // followed by E, an identifier letter.
            if (b.regionMatches(true,ic,"HTTPGETERROR$",0,"HTTPGETERROR$".length())) { ic += "HTTPGETERROR$".length(); return 30084; }
        }
        // Prefix gate like HTTP above. Names in this block must begin with HTML.
        if (b.regionMatches(true,ic,"HTML",0,4)) {
            if (b.regionMatches(true,ic,"HTMLBROWSER",0,"HTMLBROWSER".length()) && !isIdentChar(charAtCurrentLine(ic+"HTMLBROWSER".length()))) { ic += "HTMLBROWSER".length(); return 10086; }
            if (b.regionMatches(true,ic,"HTMLLOADDATA",0,"HTMLLOADDATA".length()) && !isIdentChar(charAtCurrentLine(ic+"HTMLLOADDATA".length()))) { ic += "HTMLLOADDATA".length(); return 10087; }
            if (b.regionMatches(true,ic,"HTMLLOADFILE",0,"HTMLLOADFILE".length()) && !isIdentChar(charAtCurrentLine(ic+"HTMLLOADFILE".length()))) { ic += "HTMLLOADFILE".length(); return 10088; }
            if (b.regionMatches(true,ic,"HTMLLOADURL",0,"HTMLLOADURL".length()) && !isIdentChar(charAtCurrentLine(ic+"HTMLLOADURL".length()))) { ic += "HTMLLOADURL".length(); return 10089; }
            if (b.regionMatches(true,ic,"HTMLINPUT",0,"HTMLINPUT".length()) && !isIdentChar(charAtCurrentLine(ic+"HTMLINPUT".length()))) { ic += "HTMLINPUT".length(); return 10090; }
            if (b.regionMatches(true,ic,"HTMLESCAPE$",0,"HTMLESCAPE$".length())) { ic += "HTMLESCAPE$".length(); return 30085; }
            if (b.regionMatches(true,ic,"HTMLUNESCAPE$",0,"HTMLUNESCAPE$".length())) { ic += "HTMLUNESCAPE$".length(); return 30086; }
        }
        // 999 means no keyword starts at ic. ic is left unchanged, so the caller can scan the text
        // some other way.
        return 999;
    }

    /**
     * Same rules as matchHKeyword: case-insensitive, first match wins, and a boundary test on
     * names without '$'. A miss returns 999 with ic unchanged.
     */
    private static int matchIKeyword() {
        final String b = lines[current_line].text;
        // The boundary test keeps identifiers such as "IFFY" from being read as IF. In "if(", ic
        // moves by 2.
        if (b.regionMatches(true,ic,"IF",0,2) && !isIdentChar(charAtCurrentLine(ic+2))) { ic += 2; return 10014; }
        // Must come before IIF, for the same reason HTTPGET$ comes before HTTPGET.
        if (b.regionMatches(true,ic,"IIF$",0,"IIF$".length())) { ic += "IIF$".length(); return 30001; }
        if (b.regionMatches(true,ic,"IIF",0,3) && !isIdentChar(charAtCurrentLine(ic+3))) { ic += 3; return 20078; }
        // Gate only: "ISLAND" passes it, fails every test inside, and falls through to the ITEM
        // and IN tests and then 999.
        if (b.regionMatches(true,ic,"IS",0,2)) {
            if (b.regionMatches(true,ic,"ISBIGNUMBER",0,"ISBIGNUMBER".length()) && !isIdentChar(charAtCurrentLine(ic+"ISBIGNUMBER".length()))) { ic += "ISBIGNUMBER".length(); return 20035; }
            if (b.regionMatches(true,ic,"ISNUMBER",0,"ISNUMBER".length()) && !isIdentChar(charAtCurrentLine(ic+"ISNUMBER".length()))) { ic += "ISNUMBER".length(); return 20036; }
            if (b.regionMatches(true,ic,"ISFILE",0,"ISFILE".length()) && !isIdentChar(charAtCurrentLine(ic+"ISFILE".length()))) { ic += "ISFILE".length(); return 20037; }
            if (b.regionMatches(true,ic,"ISDIR",0,"ISDIR".length()) && !isIdentChar(charAtCurrentLine(ic+"ISDIR".length()))) { ic += "ISDIR".length(); return 20038; }
            // Nested gate. Names inside must start with ISSQL.
            if (b.regionMatches(true,ic,"ISSQL",0,5)) {
                if (b.regionMatches(true,ic,"ISSQLBEFOREFIRST",0,"ISSQLBEFOREFIRST".length()) && !isIdentChar(charAtCurrentLine(ic+"ISSQLBEFOREFIRST".length()))) { ic += "ISSQLBEFOREFIRST".length(); return 20051; }
                if (b.regionMatches(true,ic,"ISSQLCURSOROPEN",0,"ISSQLCURSOROPEN".length()) && !isIdentChar(charAtCurrentLine(ic+"ISSQLCURSOROPEN".length()))) { ic += "ISSQLCURSOROPEN".length(); return 20050; }
                if (b.regionMatches(true,ic,"ISSQLAFTERLAST",0,"ISSQLAFTERLAST".length()) && !isIdentChar(charAtCurrentLine(ic+"ISSQLAFTERLAST".length()))) { ic += "ISSQLAFTERLAST".length(); return 20052; }
                if (b.regionMatches(true,ic,"ISSQLCOLNULL",0,"ISSQLCOLNULL".length()) && !isIdentChar(charAtCurrentLine(ic+"ISSQLCOLNULL".length()))) { ic += "ISSQLCOLNULL".length(); return 20053; }
                if (b.regionMatches(true,ic,"ISSQLFIRST",0,"ISSQLFIRST".length()) && !isIdentChar(charAtCurrentLine(ic+"ISSQLFIRST".length()))) { ic += "ISSQLFIRST".length(); return 20054; }
                if (b.regionMatches(true,ic,"ISSQLLAST",0,"ISSQLLAST".length()) && !isIdentChar(charAtCurrentLine(ic+"ISSQLLAST".length()))) { ic += "ISSQLLAST".length(); return 20055; }
            }
            if (b.regionMatches(true,ic,"ISGAMEENGINEON",0,"ISGAMEENGINEON".length()) && !isIdentChar(charAtCurrentLine(ic+"ISGAMEENGINEON".length()))) { ic += "ISGAMEENGINEON".length(); return 20189; }
            // Nested gate. Names inside must start with ISGEN. ISGENPAUSED sits among the sprite
            // names but still shares the prefix.
            if (b.regionMatches(true,ic,"ISGEN",0,5)) {
                if (b.regionMatches(true,ic,"ISGENSPRITEDEAD",0,"ISGENSPRITEDEAD".length()) && !isIdentChar(charAtCurrentLine(ic+"ISGENSPRITEDEAD".length()))) { ic += "ISGENSPRITEDEAD".length(); return 20176; }
                if (b.regionMatches(true,ic,"ISGENSPRITEVISIBLE",0,"ISGENSPRITEVISIBLE".length()) && !isIdentChar(charAtCurrentLine(ic+"ISGENSPRITEVISIBLE".length()))) { ic += "ISGENSPRITEVISIBLE".length(); return 20177; }
                if (b.regionMatches(true,ic,"ISGENSPRITEONSCREEN",0,"ISGENSPRITEONSCREEN".length()) && !isIdentChar(charAtCurrentLine(ic+"ISGENSPRITEONSCREEN".length()))) { ic += "ISGENSPRITEONSCREEN".length(); return 20178; }
                if (b.regionMatches(true,ic,"ISGENSPRITEATTERMINALVELOCITY",0,"ISGENSPRITEATTERMINALVELOCITY".length()) && !isIdentChar(charAtCurrentLine(ic+"ISGENSPRITEATTERMINALVELOCITY".length()))) { ic += "ISGENSPRITEATTERMINALVELOCITY".length(); return 20179; }
                if (b.regionMatches(true,ic,"ISGENSPRITESTOPPED",0,"ISGENSPRITESTOPPED".length()) && !isIdentChar(charAtCurrentLine(ic+"ISGENSPRITESTOPPED".length()))) { ic += "ISGENSPRITESTOPPED".length(); return 20180; }
                if (b.regionMatches(true,ic,"ISGENSPRITECOLLISIONON",0,"ISGENSPRITECOLLISIONON".length()) && !isIdentChar(charAtCurrentLine(ic+"ISGENSPRITECOLLISIONON".length()))) { ic += "ISGENSPRITECOLLISIONON".length(); return 20187; }
                if (b.regionMatches(true,ic,"ISGENSPRITECOLLIDING",0,"ISGENSPRITECOLLIDING".length()) && !isIdentChar(charAtCurrentLine(ic+"ISGENSPRITECOLLIDING".length()))) { ic += "ISGENSPRITECOLLIDING".length(); return 20191; }
                if (b.regionMatches(true,ic,"ISGENSPRITEREBOUNDON",0,"ISGENSPRITEREBOUNDON".length()) && !isIdentChar(charAtCurrentLine(ic+"ISGENSPRITEREBOUNDON".length()))) { ic += "ISGENSPRITEREBOUNDON".length(); return 20188; }
                if (b.regionMatches(true,ic,"ISGENPAUSED",0,"ISGENPAUSED".length()) && !isIdentChar(charAtCurrentLine(ic+"ISGENPAUSED".length()))) { ic += "ISGENPAUSED".length(); return 20190; }
                if (b.regionMatches(true,ic,"ISGENSPRITEOMNICOLLIDE",0,"ISGENSPRITEOMNICOLLIDE".length()) && !isIdentChar(charAtCurrentLine(ic+"ISGENSPRITEOMNICOLLIDE".length()))) { ic += "ISGENSPRITEOMNICOLLIDE".length(); return 20199; }
                if (b.regionMatches(true,ic,"ISGENSPRITEDOESDAMAGE",0,"ISGENSPRITEDOESDAMAGE".length()) && !isIdentChar(charAtCurrentLine(ic+"ISGENSPRITEDOESDAMAGE".length()))) { ic += "ISGENSPRITEDOESDAMAGE".length(); return 20175; }
                if (b.regionMatches(true,ic,"ISGENSPRITETIMERAACTIVE",0,"ISGENSPRITETIMERAACTIVE".length()) && !isIdentChar(charAtCurrentLine(ic+"ISGENSPRITETIMERAACTIVE".length()))) { ic += "ISGENSPRITETIMERAACTIVE".length(); return 20204; }
                if (b.regionMatches(true,ic,"ISGENSPRITETIMERAEXPIRED",0,"ISGENSPRITETIMERAEXPIRED".length()) && !isIdentChar(charAtCurrentLine(ic+"ISGENSPRITETIMERAEXPIRED".length()))) { ic += "ISGENSPRITETIMERAEXPIRED".length(); return 20205; }
                if (b.regionMatches(true,ic,"ISGENSPRITETIMERBACTIVE",0,"ISGENSPRITETIMERBACTIVE".length()) && !isIdentChar(charAtCurrentLine(ic+"ISGENSPRITETIMERBACTIVE".length()))) { ic += "ISGENSPRITETIMERBACTIVE".length(); return 20210; }
                if (b.regionMatches(true,ic,"ISGENSPRITETIMERBEXPIRED",0,"ISGENSPRITETIMERBEXPIRED".length()) && !isIdentChar(charAtCurrentLine(ic+"ISGENSPRITETIMERBEXPIRED".length()))) { ic += "ISGENSPRITETIMERBEXPIRED".length(); return 20211; }
                if (b.regionMatches(true,ic,"ISGENTEXTDEAD",0,"ISGENTEXTDEAD".length()) && !isIdentChar(charAtCurrentLine(ic+"ISGENTEXTDEAD".length()))) { ic += "ISGENTEXTDEAD".length(); return 20222; }
                if (b.regionMatches(true,ic,"ISGENTEXTVISIBLE",0,"ISGENTEXTVISIBLE".length()) && !isIdentChar(charAtCurrentLine(ic+"ISGENTEXTVISIBLE".length()))) { ic += "ISGENTEXTVISIBLE".length(); return 20223; }
                if (b.regionMatches(true,ic,"ISGENBACKGROUNDVISIBLE",0,"ISGENBACKGROUNDVISIBLE".length()) && !isIdentChar(charAtCurrentLine(ic+"ISGENBACKGROUNDVISIBLE".length()))) { ic += "ISGENBACKGROUNDVISIBLE".length(); return 20252; }
                if (b.regionMatches(true,ic,"ISGENSPRITEINVULNERABLE",0,"ISGENSPRITEINVULNERABLE".length()) && !isIdentChar(charAtCurrentLine(ic+"ISGENSPRITEINVULNERABLE".length()))) { ic += "ISGENSPRITEINVULNERABLE".length(); return 20274; }
                if (b.regionMatches(true,ic,"ISGENSPRITESHIELDSON",0,"ISGENSPRITESHIELDSON".length()) && !isIdentChar(charAtCurrentLine(ic+"ISGENSPRITESHIELDSON".length()))) { ic += "ISGENSPRITESHIELDSON".length(); return 20275; }
            }
            if (b.regionMatches(true,ic,"ISAUDIOPLAYING",0,"ISAUDIOPLAYING".length()) && !isIdentChar(charAtCurrentLine(ic+"ISAUDIOPLAYING".length()))) { ic += "ISAUDIOPLAYING".length(); return 20276; }
            if (b.regionMatches(true,ic,"ISAUDIOLOOPING",0,"ISAUDIOLOOPING".length()) && !isIdentChar(charAtCurrentLine(ic+"ISAUDIOLOOPING".length()))) { ic += "ISAUDIOLOOPING".length(); return 20277; }
            if (b.regionMatches(true,ic,"ISTTSREADY",0,"ISTTSREADY".length()) && !isIdentChar(charAtCurrentLine(ic+"ISTTSREADY".length()))) { ic += "ISTTSREADY".length(); return 20039; }
            if (b.regionMatches(true,ic,"ISTTSSPEAKING",0,"ISTTSSPEAKING".length()) && !isIdentChar(charAtCurrentLine(ic+"ISTTSSPEAKING".length()))) { ic += "ISTTSSPEAKING".length(); return 20040; }
            if (b.regionMatches(true,ic,"ISMATCHOLSPD",0,"ISMATCHOLSPD".length()) && !isIdentChar(charAtCurrentLine(ic+"ISMATCHOLSPD".length()))) { ic += "ISMATCHOLSPD".length(); return 20127; }
            if (b.regionMatches(true,ic,"ISMATLUNONSINGULAR",0,"ISMATLUNONSINGULAR".length()) && !isIdentChar(charAtCurrentLine(ic+"ISMATLUNONSINGULAR".length()))) { ic += "ISMATLUNONSINGULAR".length(); return 20129; }
            if (b.regionMatches(true,ic,"ISMATQRFULLRANK",0,"ISMATQRFULLRANK".length()) && !isIdentChar(charAtCurrentLine(ic+"ISMATQRFULLRANK".length()))) { ic += "ISMATQRFULLRANK".length(); return 20130; }
        }
        // Gate only. Names inside must start with ITEM.
        if (b.regionMatches(true,ic,"ITEM",0,4)) {
            if (b.regionMatches(true,ic,"ITEMCOUNT",0,"ITEMCOUNT".length()) && !isIdentChar(charAtCurrentLine(ic+"ITEMCOUNT".length()))) { ic += "ITEMCOUNT".length(); return 20079; }
            if (b.regionMatches(true,ic,"ITEMLOCATE",0,"ITEMLOCATE".length()) && !isIdentChar(charAtCurrentLine(ic+"ITEMLOCATE".length()))) { ic += "ITEMLOCATE".length(); return 20080; }
            if (b.regionMatches(true,ic,"ITEMADD$",0,"ITEMADD$".length())) { ic += "ITEMADD$".length(); return 30088; }
            if (b.regionMatches(true,ic,"ITEMINSERT$",0,"ITEMINSERT$".length())) { ic += "ITEMINSERT$".length(); return 30061; }
            if (b.regionMatches(true,ic,"ITEMEXTRACT$",0,"ITEMEXTRACT$".length())) { ic += "ITEMEXTRACT$".length(); return 30062; }
            if (b.regionMatches(true,ic,"ITEMREMOVE$",0,"ITEMREMOVE$".length())) { ic += "ITEMREMOVE$".length(); return 30063; }
            if (b.regionMatches(true,ic,"ITEMREPLACE$",0,"ITEMREPLACE$".length())) { ic += "ITEMREPLACE$".length(); return 30064; }
            if (b.regionMatches(true,ic,"ITEMJOIN$",0,"ITEMJOIN$".length())) { ic += "ITEMJOIN$".length(); return 30065; }
            // ITEMSPLIT$ and ITEMSPLIT both return 45001, so either spelling gives the same code.
            // The '$' form is tried first, so it is consumed whole.
            if (b.regionMatches(true,ic,"ITEMSPLIT$",0,"ITEMSPLIT$".length())) { ic += "ITEMSPLIT$".length(); return 45001; }
            if (b.regionMatches(true,ic,"ITEMSPLIT",0,"ITEMSPLIT".length()) && !isIdentChar(charAtCurrentLine(ic+"ITEMSPLIT".length()))) { ic += "ITEMSPLIT".length(); return 45001; }
        }
        // INT, INSTR and INPUT differ by the third letter, so their order among themselves does
        // not matter. The boundary test keeps "INTEGER" from matching INT.
        if (b.regionMatches(true,ic,"INT",0,3) && !isIdentChar(charAtCurrentLine(ic+3))) { ic += 3; return 20022; }
        if (b.regionMatches(true,ic,"INSTR",0,5) && !isIdentChar(charAtCurrentLine(ic+5))) { ic += 5; return 20091; }
        // INPUT is tested before INPUTKEY. "INPUTKEY" reaches the next test only because the K
        // after INPUT fails the boundary check. A '$' form added here would need the same care.
        if (b.regionMatches(true,ic,"INPUT",0,5) && !isIdentChar(charAtCurrentLine(ic+5))) { ic += 5; return 10026; }
        if (b.regionMatches(true,ic,"INPUTKEY",0,8) && !isIdentChar(charAtCurrentLine(ic+8))) { ic += 8; return 10028; }
        return 999;
    }

    /**
     * Same rules as matchHKeyword. MAX and MIN are tested before the MAT gate; since they differ
     * from MAT in the third letter, either order works.
     */
    private static int matchMKeyword() {
        final String b = lines[current_line].text;
        if (b.regionMatches(true,ic,"MID$",0,"MID$".length())) { ic += "MID$".length(); return 30005; }
        // MOD is the one code here outside the five-digit ranges. It returns 1017.
        if (b.regionMatches(true,ic,"MOD",0,3) && !isIdentChar(charAtCurrentLine(ic+3))) { ic += 3; return 1017; }
        if (b.regionMatches(true,ic,"MAX",0,3) && !isIdentChar(charAtCurrentLine(ic+3))) { ic += 3; return 20026; }
        if (b.regionMatches(true,ic,"MIN",0,3) && !isIdentChar(charAtCurrentLine(ic+3))) { ic += 3; return 20027; }
        if (b.regionMatches(true,ic,"MKDIR",0,5) && !isIdentChar(charAtCurrentLine(ic+5))) { ic += 5; return 10044; }
        // Gate only. An identifier such as "MATRIX" passes it, fails every test inside, and gets
        // 999.
        if (b.regionMatches(true,ic,"MAT",0,3)) {
            // Inside this block, a name that is a prefix of another (MATSOLVE and
            // MATSOLVETRANSPOSE, MATLU and MATLUDET, MATSVD and MATSVDCOND) may come first. Its
            // boundary test fails on the next letter, so the longer name is still reached.
            if (b.regionMatches(true,ic,"MATDET",0,"MATDET".length()) && !isIdentChar(charAtCurrentLine(ic+"MATDET".length()))) { ic += "MATDET".length(); return 20119; }
            if (b.regionMatches(true,ic,"MATCOND",0,"MATCOND".length()) && !isIdentChar(charAtCurrentLine(ic+"MATCOND".length()))) { ic += "MATCOND".length(); return 20120; }
            if (b.regionMatches(true,ic,"MATRANK",0,"MATRANK".length()) && !isIdentChar(charAtCurrentLine(ic+"MATRANK".length()))) { ic += "MATRANK".length(); return 20121; }
            if (b.regionMatches(true,ic,"MATNORM1",0,"MATNORM1".length()) && !isIdentChar(charAtCurrentLine(ic+"MATNORM1".length()))) { ic += "MATNORM1".length(); return 20122; }
            if (b.regionMatches(true,ic,"MATNORM2",0,"MATNORM2".length()) && !isIdentChar(charAtCurrentLine(ic+"MATNORM2".length()))) { ic += "MATNORM2".length(); return 20123; }
            if (b.regionMatches(true,ic,"MATNORMF",0,"MATNORMF".length()) && !isIdentChar(charAtCurrentLine(ic+"MATNORMF".length()))) { ic += "MATNORMF".length(); return 20124; }
            if (b.regionMatches(true,ic,"MATTRACE",0,"MATTRACE".length()) && !isIdentChar(charAtCurrentLine(ic+"MATTRACE".length()))) { ic += "MATTRACE".length(); return 20126; }
            if (b.regionMatches(true,ic,"MATNORMINF",0,"MATNORMINF".length()) && !isIdentChar(charAtCurrentLine(ic+"MATNORMINF".length()))) { ic += "MATNORMINF".length(); return 20125; }
            if (b.regionMatches(true,ic,"MATADD",0,"MATADD".length()) && !isIdentChar(charAtCurrentLine(ic+"MATADD".length()))) { ic += "MATADD".length(); return 40013; }
            if (b.regionMatches(true,ic,"MATSUB",0,"MATSUB".length()) && !isIdentChar(charAtCurrentLine(ic+"MATSUB".length()))) { ic += "MATSUB".length(); return 40014; }
            if (b.regionMatches(true,ic,"MATMULT",0,"MATMULT".length()) && !isIdentChar(charAtCurrentLine(ic+"MATMULT".length()))) { ic += "MATMULT".length(); return 40015; }
            if (b.regionMatches(true,ic,"MATSOLVE",0,"MATSOLVE".length()) && !isIdentChar(charAtCurrentLine(ic+"MATSOLVE".length()))) { ic += "MATSOLVE".length(); return 40016; }
            if (b.regionMatches(true,ic,"MATUMINUS",0,"MATUMINUS".length()) && !isIdentChar(charAtCurrentLine(ic+"MATUMINUS".length()))) { ic += "MATUMINUS".length(); return 40017; }
            if (b.regionMatches(true,ic,"MATRANDOM",0,"MATRANDOM".length()) && !isIdentChar(charAtCurrentLine(ic+"MATRANDOM".length()))) { ic += "MATRANDOM".length(); return 40018; }
            if (b.regionMatches(true,ic,"MATINVERSE",0,"MATINVERSE".length()) && !isIdentChar(charAtCurrentLine(ic+"MATINVERSE".length()))) { ic += "MATINVERSE".length(); return 40019; }
            if (b.regionMatches(true,ic,"MATIDENTITY",0,"MATIDENTITY".length()) && !isIdentChar(charAtCurrentLine(ic+"MATIDENTITY".length()))) { ic += "MATIDENTITY".length(); return 40020; }
            if (b.regionMatches(true,ic,"MATTRANSPOSE",0,"MATTRANSPOSE".length()) && !isIdentChar(charAtCurrentLine(ic+"MATTRANSPOSE".length()))) { ic += "MATTRANSPOSE".length(); return 40021; }
            if (b.regionMatches(true,ic,"MATSOLVETRANSPOSE",0,"MATSOLVETRANSPOSE".length()) && !isIdentChar(charAtCurrentLine(ic+"MATSOLVETRANSPOSE".length()))) { ic += "MATSOLVETRANSPOSE".length(); return 40022; }
            // MATCHOL comes before MATCHOLSOLVE and MATCHOLTRIFACTOR. It matches only when no
            // identifier character follows, so "MATCHOLSOLVE" falls through to the next test.
            if (b.regionMatches(true,ic,"MATCHOL",0,"MATCHOL".length()) && !isIdentChar(charAtCurrentLine(ic+"MATCHOL".length()))) { ic += "MATCHOL".length(); return 50009; }
            if (b.regionMatches(true,ic,"MATCHOLSOLVE",0,"MATCHOLSOLVE".length()) && !isIdentChar(charAtCurrentLine(ic+"MATCHOLSOLVE".length()))) { ic += "MATCHOLSOLVE".length(); return 40024; }
            if (b.regionMatches(true,ic,"MATCHOLTRIFACTOR",0,"MATCHOLTRIFACTOR".length()) && !isIdentChar(charAtCurrentLine(ic+"MATCHOLTRIFACTOR".length()))) { ic += "MATCHOLTRIFACTOR".length(); return 40023; }
            // MATEIG and MATEIGREAL, MATEIGVECTOR and so on follow the same shorter-first pattern,
            // relying on the boundary test.
            if (b.regionMatches(true,ic,"MATEIG",0,"MATEIG".length()) && !isIdentChar(charAtCurrentLine(ic+"MATEIG".length()))) { ic += "MATEIG".length(); return 50010; }
            if (b.regionMatches(true,ic,"MATEIGREAL",0,"MATEIGREAL".length()) && !isIdentChar(charAtCurrentLine(ic+"MATEIGREAL".length()))) { ic += "MATEIGREAL".length(); return 40027; }
            if (b.regionMatches(true,ic,"MATEIGVECTOR",0,"MATEIGVECTOR".length()) && !isIdentChar(charAtCurrentLine(ic+"MATEIGVECTOR".length()))) { ic += "MATEIGVECTOR".length(); return 40028; }
            if (b.regionMatches(true,ic,"MATEIGIMAGINARY",0,"MATEIGIMAGINARY".length()) && !isIdentChar(charAtCurrentLine(ic+"MATEIGIMAGINARY".length()))) { ic += "MATEIGIMAGINARY".length(); return 40026; }
            if (b.regionMatches(true,ic,"MATEIGBLOCKDIAGONAL",0,"MATEIGBLOCKDIAGONAL".length()) && !isIdentChar(charAtCurrentLine(ic+"MATEIGBLOCKDIAGONAL".length()))) { ic += "MATEIGBLOCKDIAGONAL".length(); return 40025; }
            if (b.regionMatches(true,ic,"MATLU",0,"MATLU".length()) && !isIdentChar(charAtCurrentLine(ic+"MATLU".length()))) { ic += "MATLU".length(); return 50011; }
            if (b.regionMatches(true,ic,"MATLUDET",0,"MATLUDET".length()) && !isIdentChar(charAtCurrentLine(ic+"MATLUDET".length()))) { ic += "MATLUDET".length(); return 20128; }
            if (b.regionMatches(true,ic,"MATLUPIVOT",0,"MATLUPIVOT".length()) && !isIdentChar(charAtCurrentLine(ic+"MATLUPIVOT".length()))) { ic += "MATLUPIVOT".length(); return 40029; }
            if (b.regionMatches(true,ic,"MATLULOWERTRIFACTOR",0,"MATLULOWERTRIFACTOR".length()) && !isIdentChar(charAtCurrentLine(ic+"MATLULOWERTRIFACTOR".length()))) { ic += "MATLULOWERTRIFACTOR".length(); return 40030; }
            if (b.regionMatches(true,ic,"MATLUUPPERTRIFACTOR",0,"MATLUUPPERTRIFACTOR".length()) && !isIdentChar(charAtCurrentLine(ic+"MATLUUPPERTRIFACTOR".length()))) { ic += "MATLUUPPERTRIFACTOR".length(); return 40031; }
            if (b.regionMatches(true,ic,"MATLUSOLVE",0,"MATLUSOLVE".length()) && !isIdentChar(charAtCurrentLine(ic+"MATLUSOLVE".length()))) { ic += "MATLUSOLVE".length(); return 40032; }
            if (b.regionMatches(true,ic,"MATQR",0,"MATQR".length()) && !isIdentChar(charAtCurrentLine(ic+"MATQR".length()))) { ic += "MATQR".length(); return 50012; }
            if (b.regionMatches(true,ic,"MATQRHOUSEHOLDERVECTORS",0,"MATQRHOUSEHOLDERVECTORS".length()) && !isIdentChar(charAtCurrentLine(ic+"MATQRHOUSEHOLDERVECTORS".length()))) { ic += "MATQRHOUSEHOLDERVECTORS".length(); return 40033; }
            if (b.regionMatches(true,ic,"MATQRORTHOGONALFACTOR",0,"MATQRORTHOGONALFACTOR".length()) && !isIdentChar(charAtCurrentLine(ic+"MATQRORTHOGONALFACTOR".length()))) { ic += "MATQRORTHOGONALFACTOR".length(); return 40034; }
            if (b.regionMatches(true,ic,"MATQRTRIFACTOR",0,"MATQRTRIFACTOR".length()) && !isIdentChar(charAtCurrentLine(ic+"MATQRTRIFACTOR".length()))) { ic += "MATQRTRIFACTOR".length(); return 40035; }
            if (b.regionMatches(true,ic,"MATQRSOLVE",0,"MATQRSOLVE".length()) && !isIdentChar(charAtCurrentLine(ic+"MATQRSOLVE".length()))) { ic += "MATQRSOLVE".length(); return 40036; }
            if (b.regionMatches(true,ic,"MATSVD",0,"MATSVD".length()) && !isIdentChar(charAtCurrentLine(ic+"MATSVD".length()))) { ic += "MATSVD".length(); return 50013; }
            if (b.regionMatches(true,ic,"MATSVDCOND",0,"MATSVDCOND".length()) && !isIdentChar(charAtCurrentLine(ic+"MATSVDCOND".length()))) { ic += "MATSVDCOND".length(); return 20131; }
            if (b.regionMatches(true,ic,"MATSVDRANK",0,"MATSVDRANK".length()) && !isIdentChar(charAtCurrentLine(ic+"MATSVDRANK".length()))) { ic += "MATSVDRANK".length(); return 20133; }
            if (b.regionMatches(true,ic,"MATSVDNORM2",0,"MATSVDNORM2".length()) && !isIdentChar(charAtCurrentLine(ic+"MATSVDNORM2".length()))) { ic += "MATSVDNORM2".length(); return 20132; }
            if (b.regionMatches(true,ic,"MATSVDLEFTSINGULAR",0,"MATSVDLEFTSINGULAR".length()) && !isIdentChar(charAtCurrentLine(ic+"MATSVDLEFTSINGULAR".length()))) { ic += "MATSVDLEFTSINGULAR".length(); return 40039; }
            if (b.regionMatches(true,ic,"MATSVDRIGHTSINGULAR",0,"MATSVDRIGHTSINGULAR".length()) && !isIdentChar(charAtCurrentLine(ic+"MATSVDRIGHTSINGULAR".length()))) { ic += "MATSVDRIGHTSINGULAR".length(); return 40040; }
            if (b.regionMatches(true,ic,"MATSVDSINGULARVALUES",0,"MATSVDSINGULARVALUES".length()) && !isIdentChar(charAtCurrentLine(ic+"MATSVDSINGULARVALUES".length()))) { ic += "MATSVDSINGULARVALUES".length(); return 40038; }
            if (b.regionMatches(true,ic,"MATSVDSINGULARDIAGONAL",0,"MATSVDSINGULARDIAGONAL".length()) && !isIdentChar(charAtCurrentLine(ic+"MATSVDSINGULARDIAGONAL".length()))) { ic += "MATSVDSINGULARDIAGONAL".length(); return 40037; }
        }
        // No M keyword at ic. ic is unchanged.
        return 999;
    }
}
