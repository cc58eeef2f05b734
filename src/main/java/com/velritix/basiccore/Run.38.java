package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Activity that runs a program held as an array of source lines. The shown part recognises
 * keywords at the current scan offset and supplies the adapter used for file-name lists.
 */
public class Run extends Activity implements SensorEventListener, LocationListener,
		TextToSpeech.OnInitListener, View.OnClickListener {
	/**
	 * Lines of the loaded program. The field is static, so every Run instance and every caller
	 * shares one scan cursor. matchCommand reads programLines[lineIndex].text, so the array, that
	 * entry and its text must all be non-null before it runs, or the call ends in a
	 * NullPointerException.
	 */
	private static Frame[] programLines = null;
	/**
	 * Index into programLines of the line being scanned. It must stay within
	 * 0..programLines.length-1 whenever matchCommand may run, or the array access throws.
	 */
	private static int lineIndex = 0;
	/**
	 * Character offset within the current line. matchCommand moves it forward only on a match, by
	 * exactly the keyword length, and leaves it untouched when it returns NO_MATCH.
	 * FileListAdapter.getView has a parameter of the same name that hides this field.
	 */
	private static int position = 0;
	// Token codes returned by matchCommand
	private static final int GOTO = 10010;
	private static final int GOSUB = 10011;
	private static final int GAMEENGINE = 10186;
	/**
	 * Returned when no keyword matches. Every keyword code is 10010 or above, so 999 can never be
	 * mistaken for a keyword, and any new code must keep clear of it.
	 */
	private static final int NO_MATCH = 999;
	/**
	 * The codes are neither sorted nor contiguous, and the rule that matters is that each stays
	 * distinct. The returned int is the only thing that tells one keyword from another.
	 */
	private static final int GENSPLASHSCREEN = 10187;
	private static final int GENCAMERAFEED = 10329;
	private static final int GENTILEATLAS = 50020;
	private static final int GENTILESET = 50019;
	private static final int GENMAPTOATLAS = 10189;
	private static final int GENLOADATLAS = 10190;
	private static final int GENREMOVEFROMATLAS = 10260;
	private static final int GENRELOADATLAS = 10261;
	private static final int GENREMOVEATLAS = 10262;
	private static final int GENRELOADALLATLASES = 10263;
	private static final int GENSPRITE = 50021;
	private static final int GENCLONESPRITE = 50032;
	private static final int GENADDSPRITE = 10191;
	private static final int GENADDSPRITETOEND = 10256;
	private static final int GENCHANGESPRITELAYER = 10257;
	private static final int GENCHANGESPRITELAYERTOEND = 10258;
	private static final int GENSETSPRITETYPE = 10192;
	private static final int GENSETSPRITETILE = 10193;
	private static final int GENSETSPRITERED = 10194;
	private static final int GENSETSPRITEGREEN = 10195;
	private static final int GENSETSPRITEBLUE = 10196;
	private static final int GENSETSPRITEALPHA = 10197;
	private static final int GENSETSPRITECOLOR = 10198;
	private static final int GENROTATESPRITE = 10199;
	private static final int GENROTATESPRITETO = 10200;
	private static final int GENSETSPRITEPIVOTPOINT = 10201;
	private static final int GENSETSPRITEROTATEBYDIR = 10202;
	private static final int GENSETSPRITESCALE = 10203;
	private static final int GENSETSPRITESCALEX = 10204;
	private static final int GENSETSPRITESCALEY = 10205;
	private static final int GENSETSPRITEX = 10206;
	private static final int GENSETSPRITEY = 10207;
	private static final int GENSETSPRITEXY = 10208;
	private static final int GENSETSPRITECENTERX = 10209;
	private static final int GENSETSPRITECENTERY = 10210;
	private static final int GENSETSPRITECENTERXY = 10211;
	private static final int GENSETSPRITEPIVOTX = 10212;
	private static final int GENSETSPRITEPIVOTY = 10213;
	private static final int GENSETSPRITEPIVOTXY = 10214;
	private static final int GENSETSPRITECENTERON = 10215;
	private static final int GENSETSPRITEVELOCITYX = 10220;
	private static final int GENSETSPRITEVELOCITYY = 10221;
	private static final int GENSETSPRITEVELOCITYXY = 10222;
	private static final int GENSETSPRITEVELOCITY = 10223;
	private static final int GENSETSPRITEACCELERATIONXY = 10224;
	private static final int GENSETSPRITEACCELERATION = 10225;
	private static final int GENACCELERATESPRITEXY = 10226;
	private static final int GENACCELERATESPRITE = 10227;
	private static final int GENSETSPRITETERMINALVELOCITY = 10228;
	private static final int GENSETSPRITETILESET = 10229;
	private static final int GENKILLSPRITE = 10230;
	private static final int GENRESETSPRITE = 10232;
	private static final int GENSETSPRITEVISIBLE = 10233;
	private static final int GENANIMATESPRITE = 10234;
	private static final int GENANIMATESPRITERANDOM = 10235;
	private static final int GENANIMATESPRITECUSTOM = 10236;
	private static final int GENSTOPSPRITEANIMATION = 10237;
	private static final int GENGETSPRITETYPE = 20143;
	private static final int GENGETSPRITETILE = 20144;
	private static final int GENGETSPRITELAYER = 20145;
	private static final int GENGETSPRITETILESET = 50022;
	private static final int GENGETSPRITERED = 20146;
	private static final int GENGETSPRITEGREEN = 20147;
	private static final int GENGETSPRITEBLUE = 20148;
	private static final int GENGETSPRITEALPHA = 20149;
	private static final int GENGETSPRITEROTATION = 20150;
	private static final int GENGETSPRITEPIVOTPOINTX = 20151;
	private static final int GENGETSPRITEPIVOTPOINTY = 20152;
	private static final int GENGETSPRITESCALEX = 20153;
	private static final int GENGETSPRITESCALEY = 20154;
	private static final int GENGETSPRITEX = 20155;
	private static final int GENGETSPRITEY = 20156;
	private static final int GENGETSPRITECENTERX = 20157;
	private static final int GENGETSPRITECENTERY = 20158;
	private static final int GENGETSPRITEPIVOTX = 20159;
	private static final int GENGETSPRITEPIVOTY = 20160;
	private static final int GENGETSPRITEWIDTH = 20161;
	private static final int GENGETSPRITEHEIGHT = 20162;
	private static final int GENGETSPRITEUNSCALEDWIDTH = 20163;
	private static final int GENGETSPRITEUNSCALEDHEIGHT = 20164;
	private static final int GENGETSPRITEVELOCITY = 20165;
	private static final int GENGETSPRITEVELOCITYX = 20166;
	private static final int GENGETSPRITEVELOCITYY = 20167;
	private static final int GENGETSPRITEACCELERATION = 20168;
	private static final int GENGETSPRITEACCELERATIONX = 20169;
	private static final int GENGETSPRITEACCELERATIONY = 20170;
	private static final int GENGETSPRITETERMINALVELOCITY = 20171;
	private static final int GENGETSPRITEANGLETO = 20172;
	private static final int GENGETSPRITEANGLETOXY = 20173;
	private static final int GENGETSPRITEDIRECTIONANGLE = 20174;
	private static final int GENSETGLOBALBOUNDS = 10244;
	private static final int GENSETSPRITEBOUNDS = 10311;
	private static final int GENPAUSE = 10245;
	private static final int GENSETPLAYEDTIME = 10246;
	private static final int GENGETPLAYEDTIME = 20185;
	private static final int GENGETFPS = 20192;
	private static final int GENGETWIDTH = 20193;
	private static final int GENGETHEIGHT = 20194;
	private static final int GENDIST = 20195;
	private static final int GENDOT = 20196;
	private static final int GENSTOPSPRITE = 10247;
	private static final int GENSETSPRITECOLLISION = 10248;
	private static final int GENSETSPRITEOMNICOLLIDE = 10255;
	private static final int GENSETSPRITECOLLISIONRADIUS = 10249;
	private static final int GENGETSPRITECOLLISIONRADIUS = 20186;
	private static final int GENSETSPRITEREBOUND = 10250;
	private static final int GENSETSPRITEDOESDAMAGE = 10238;
	private static final int GENGETLIMITLEFT = 20181;
	private static final int GENGETLIMITTOP = 20183;
	private static final int GENGETLIMITRIGHT = 20182;
	private static final int GENGETLIMITBOTTOM = 20184;
	private static final int GENGETSPRITELIMITLEFT = 20265;
	private static final int GENGETSPRITELIMITTOP = 20267;
	private static final int GENGETSPRITELIMITRIGHT = 20266;
	private static final int GENGETSPRITELIMITBOTTOM = 20268;
	private static final int GENGETSPRITEMASS = 20269;
	private static final int GENGETSPRITEMAXHITPOINTS = 20270;
	private static final int GENGETSPRITEHITPOINTS = 20271;
	private static final int GENGETSPRITEMAXSHIELDS = 20272;
	private static final int GENGETSPRITESHIELDS = 20273;
	private static final int GENGETMAXATLASSIZE = 20197;
	private static final int GENGETMAXATLASES = 20198;
	private static final int GENSPINSPRITE = 10264;
	private static final int GENFADESPRITE = 10265;
	private static final int GENGROWSPRITE = 10266;
	private static final int GENMOVESPRITE = 10219;
	private static final int GENMOVESPRITEX = 10216;
	private static final int GENMOVESPRITEY = 10217;
	private static final int GENMOVESPRITEXY = 10218;
	private static final int GENMOVESPRITETOX = 10312;
	private static final int GENMOVESPRITETOY = 10313;
	private static final int GENMOVESPRITETOXY = 10314;
	private static final int GENSETSPRITEMASS = 10315;
	private static final int GENSETSPRITEINVULNERABLE = 10316;
	private static final int GENSETSPRITEMAXHITPOINTS = 10317;
	private static final int GENSETSPRITEHITPOINTS = 10318;
	private static final int GENINCSPRITEHITPOINTS = 10319;
	private static final int GENSETSPRITESHIELDS = 10320;
	private static final int GENSETSPRITEMAXSHIELDS = 10321;
	private static final int GENSETSPRITESHIELDPOINTS = 10322;
	private static final int GENINCSPRITESHIELDPOINTS = 10323;
	private static final int GENSHOWOFFSCREENICON = 10324;
	private static final int GENHIGHLIGHTOFFSCREENICON = 10325;
	private static final int GENSHOWSCORETRAILERS = 10326;
	private static final int GENSETSYSTEMFONT = 10327;
	private static final int GENGETSYSTEMFONT = 50031;
	private static final int GENGETSPRITEHASHTABLE = 50025;
	private static final int GENCLEARSPRITEHASHTABLE = 10271;
	private static final int GENSETSPRITETIMERA = 10269;
	private static final int GENGETSPRITETIMERA = 20200;
	private static final int GENGETSPRITETIMERAMS = 20201;
	private static final int GENGETSPRITETIMERAFADE = 20202;
	private static final int GENGETSPRITETIMERAGROW = 20203;
	private static final int GENSETSPRITETIMERB = 10270;
	private static final int GENGETSPRITETIMERB = 20206;
	private static final int GENGETSPRITETIMERBMS = 20207;
	private static final int GENGETSPRITETIMERBFADE = 20208;
	private static final int GENGETSPRITETIMERBGROW = 20209;
	private static final int GENFONT = 50023;
	private static final int GENDEFAULTFONT = 50024;
	private static final int GENGETBITMAP = 50026;
	private static final int GENTEXT = 50027;
	private static final int GENADDTEXT = 10272;
	private static final int GENKILLTEXT = 10273;
	private static final int GENSETTEXT = 10274;
	private static final int GENSETTEXTVISIBLE = 10275;
	private static final int GENSETTEXTX = 10276;
	private static final int GENSETTEXTY = 10277;
	private static final int GENSETTEXTXY = 10278;
	private static final int GENSETTEXTCOLOR = 10279;
	private static final int GENSETTEXTSCALE = 10280;
	private static final int GENROTATETEXTTO = 10281;
	private static final int GENROTATETEXT = 10282;
	private static final int GENGETTEXTX = 20212;
	private static final int GENGETTEXTY = 20213;
	private static final int GENGETTEXTWIDTH = 20214;
	private static final int GENGETTEXTHEIGHT = 20215;
	private static final int GENGETTEXTSIZE = 20216;
	private static final int GENGETTEXTSCALE = 20217;
	private static final int GENGETTEXTRED = 20218;
	private static final int GENGETTEXTGREEN = 20219;
	private static final int GENGETTEXTBLUE = 20220;
	private static final int GENGETTEXTALPHA = 20221;
	/**
	 * The matched text is "GENGETTEXT$", including the dollar sign, which the constant name leaves
	 * out. GETGPSPROVIDER and GETCLIPBOARD follow the same pattern.
	 */
	private static final int GENGETTEXT = 30096;
	private static final int GENSETTEXTTIMERA = 10283;
	private static final int GENGETTEXTTIMERA = 20224;
	private static final int GENGETTEXTTIMERAMS = 20225;
	private static final int GENGETTEXTTIMERAFADE = 20226;
	private static final int GENGETTEXTTIMERAGROW = 20227;
	private static final int GENSETTEXTTIMERB = 10284;
	private static final int GENGETTEXTTIMERB = 20230;
	private static final int GENGETTEXTTIMERBMS = 20231;
	private static final int GENGETTEXTTIMERBFADE = 20232;
	private static final int GENGETTEXTTIMERBGROW = 20233;
	private static final int GENSPINTEXT = 10287;
	private static final int GENFADETEXT = 10285;
	private static final int GENGROWTEXT = 10286;
	private static final int GENBACKGROUND = 50028;
	private static final int GENSETBACKGROUND = 10289;
	private static final int GENGETBACKGROUND = 50029;
	private static final int GENGETPARALLAXLAYER = 50030;
	private static final int GENSETBACKGROUNDSCROLL = 10290;
	private static final int GENGETBACKGROUNDSCROLLX = 20236;
	private static final int GENGETBACKGROUNDSCROLLY = 20237;
	private static final int GENSETBACKGROUNDSCALE = 10301;
	private static final int GENSETBACKGROUNDROTPIVOT = 10302;
	private static final int GENGETBACKGROUNDSCALEX = 20244;
	private static final int GENGETBACKGROUNDSCALEY = 20245;
	private static final int GENGETBACKGROUNDROTPIVOTX = 20249;
	private static final int GENGETBACKGROUNDROTPIVOTY = 20250;
	private static final int GENSETPARALLAXLAYER = 10291;
	private static final int GENGETBACKGROUNDRED = 20238;
	private static final int GENGETBACKGROUNDGREEN = 20239;
	private static final int GENGETBACKGROUNDBLUE = 20240;
	private static final int GENGETBACKGROUNDALPHA = 20241;
	private static final int GENSETBACKGROUNDCOLOR = 10188;
	private static final int GENSETBACKGROUNDRED = 10297;
	private static final int GENSETBACKGROUNDGREEN = 10298;
	private static final int GENSETBACKGROUNDBLUE = 10299;
	private static final int GENSETBACKGROUNDALPHA = 10300;
	private static final int GENGETBACKGROUNDTYPE = 20246;
	private static final int GENGETBACKGROUNDWIDTH = 20247;
	private static final int GENGETBACKGROUNDHEIGHT = 20248;
	private static final int GENGETBACKGROUNDROTATION = 20251;
	private static final int GENSPINBACKGROUND = 10308;
	private static final int GENFADEBACKGROUND = 10309;
	private static final int GENZOOMBACKGROUND = 10310;
	private static final int GENPANBACKGROUND = 10331;
	private static final int GENROTATEBACKGROUNDTO = 10303;
	private static final int GENROTATEBACKGROUND = 10304;
	private static final int GENSETBACKGROUNDVISIBLE = 10305;
	private static final int GENSETBACKGROUNDTIMERA = 10306;
	private static final int GENGETBACKGROUNDTIMERA = 20253;
	private static final int GENGETBACKGROUNDTIMERAMS = 20254;
	private static final int GENGETBACKGROUNDTIMERAFADE = 20255;
	private static final int GENGETBACKGROUNDTIMERAGROW = 20256;
	private static final int GENSETBACKGROUNDTIMERB = 10307;
	private static final int GENGETBACKGROUNDTIMERB = 20259;
	private static final int GENGETBACKGROUNDTIMERBMS = 20260;
	private static final int GENGETBACKGROUNDTIMERBFADE = 20261;
	private static final int GENGETBACKGROUNDTIMERBGROW = 20262;
	private static final int GRAPHICS = 10127;
	private static final int GRAPHAREA = 10142;
	private static final int GETGRAPHAREA = 40008;
	private static final int GRID = 10143;
	private static final int GRAPHXY = 10144;
	private static final int GPS = 10148;
	private static final int GLOBAL = 10151;
	private static final int GET = 10174;
	private static final int GETPIXEL = 40009;
	private static final int GETBITMAPPIXEL = 40010;
	private static final int GETPIXELRGBA = 40011;
	private static final int GETBITMAPPIXELRGBA = 40012;
	private static final int GETDIM = 40000;
	private static final int GETFREEMEM = 20033;
	private static final int GETSENSORS = 45002;
	private static final int GETACCELEROMETER = 40004;
	private static final int GETGYROSCOPE = 40005;
	private static final int GETLIGHT = 20095;
	private static final int GETMAGNETICFIELD = 40006;
	private static final int GETORIENTATION = 40007;
	private static final int GETPRESSURE = 20096;
	private static final int GETPROXIMITY = 20097;
	private static final int GETTEMPERATURE = 20098;
	private static final int GETGPSPROVIDER = 30059;
	private static final int GETGPSACCURACY = 20099;
	private static final int GETGPSSTATUS = 20100;
	private static final int GETGPSTIME = 20101;
	private static final int GETALTITUDE = 20102;
	private static final int GETBEARING = 20103;
	private static final int GETLATITUDE = 20104;
	private static final int GETLONGITUDE = 20105;
	private static final int GETSPEED = 20106;
	private static final int GETAUDIODURATION = 20042;
	private static final int GETAUDIOPOSITION = 20043;
	private static final int GETVIDEODURATION = 20044;
	private static final int GETVIDEOPOSITION = 20045;
	private static final int GETBITMAPWIDTH = 20046;
	private static final int GETBITMAPHEIGHT = 20047;
	private static final int GETTEXTWIDTH = 20048;
	private static final int GETTEXTHEIGHT = 20049;
	private static final int GETCLIPBOARD = 30060;
	private static final int GETBATTERYSTATUS = 20107;
	private static final int GETBATTERYLEVEL = 20108;
	private static final int GETBATTERYSCALE = 20109;
	private static final int GETBATTERYTEMP = 20110;
	private static final int GETBATTERYVOLTS = 20111;
	private static final int GETFILETIME = 20113;
	private static final int GETFILESIZE = 20112;
	private static final int GETSIZE = 20134;
	private static final int GETTYPE = 20135;
	private static final int GETOBJTYPE = 20136;

	private static SocketConnection[] keywordTable;

	// Matches a keyword starting with 'G' at the current position of the current line;
	// on a match, advances past it and returns its token code, else returns NO_MATCH.
	private static int matchCommand() {
		// The line text is read once. Only position changes during a match, and it is written just
		// before returning.
		String source = programLines[lineIndex].text;
		// Every test in this method has the same shape: a case-insensitive region compare, then a
		// check that the character after the keyword is not an identifier character. The
		// ignoreCase compare works char by char on upper- and lower-case forms, so "goto" and
		// "GoTo" match, and so do a few non-ASCII letters whose upper case is an ASCII letter,
		// such as the dotless 'ı' for 'I'. When the keyword would run past the end of the line,
		// regionMatches returns false rather than throwing.
		if (source.regionMatches(true, position, "GOTO", 0, 4)
				&& !isIdentChar(charAtCurrentLine(position + 4))) {
			// The advance equals the keyword length because the compare consumed exactly that many
			// source characters, whatever their case.
			position = position + 4;
			return GOTO;
		}
		if (source.regionMatches(true, position, "GOSUB", 0, 5)
				&& !isIdentChar(charAtCurrentLine(position + 5))) {
			position = position + 5;
			return GOSUB;
		}
		if (source.regionMatches(true, position, "GAMEENGINE", 0, 10)
				&& !isIdentChar(charAtCurrentLine(position + 10))) {
			position = position + 10;
			return GAMEENGINE;
		}
		// Gate for the large GEN group, so lines that don't start with "GEN" skip over two hundred
		// compares. The block returns only on a match and otherwise falls through, so a GEN
		// keyword may also sit after it. A keyword that doesn't start with "GEN" placed inside the
		// block could never match.
		if (source.regionMatches(true, position, "GEN", 0, 3)) {
			if (source.regionMatches(true, position, "GENSPLASHSCREEN", 0, 15)
					&& !isIdentChar(charAtCurrentLine(position + 15))) {
				position = position + 15;
				return GENSPLASHSCREEN;
			}
			if (source.regionMatches(true, position, "GENCAMERAFEED", 0, 13)
					&& !isIdentChar(charAtCurrentLine(position + 13))) {
				position = position + 13;
				return GENCAMERAFEED;
			}
			if (source.regionMatches(true, position, "GENTILEATLAS", 0, 12)
					&& !isIdentChar(charAtCurrentLine(position + 12))) {
				position = position + 12;
				return GENTILEATLAS;
			}
			if (source.regionMatches(true, position, "GENTILESET", 0, 10)
					&& !isIdentChar(charAtCurrentLine(position + 10))) {
				position = position + 10;
				return GENTILESET;
			}
			if (source.regionMatches(true, position, "GENMAPTOATLAS", 0, 13)
					&& !isIdentChar(charAtCurrentLine(position + 13))) {
				position = position + 13;
				return GENMAPTOATLAS;
			}
			if (source.regionMatches(true, position, "GENLOADATLAS", 0, 12)
					&& !isIdentChar(charAtCurrentLine(position + 12))) {
				position = position + 12;
				return GENLOADATLAS;
			}
			if (source.regionMatches(true, position, "GENREMOVEFROMATLAS", 0, 18)
					&& !isIdentChar(charAtCurrentLine(position + 18))) {
				position = position + 18;
				return GENREMOVEFROMATLAS;
			}
			if (source.regionMatches(true, position, "GENRELOADATLAS", 0, 14)
					&& !isIdentChar(charAtCurrentLine(position + 14))) {
				position = position + 14;
				return GENRELOADATLAS;
			}
			if (source.regionMatches(true, position, "GENREMOVEATLAS", 0, 14)
					&& !isIdentChar(charAtCurrentLine(position + 14))) {
				position = position + 14;
				return GENREMOVEATLAS;
			}
			if (source.regionMatches(true, position, "GENRELOADALLATLASES", 0, 19)
					&& !isIdentChar(charAtCurrentLine(position + 19))) {
				position = position + 19;
				return GENRELOADALLATLASES;
			}
			if (source.regionMatches(true, position, "GENSPRITE", 0, 9)
					&& !isIdentChar(charAtCurrentLine(position + 9))) {
				position = position + 9;
				return GENSPRITE;
			}
			if (source.regionMatches(true, position, "GENCLONESPRITE", 0, 14)
					&& !isIdentChar(charAtCurrentLine(position + 14))) {
				position = position + 14;
				return GENCLONESPRITE;
			}
			// This test comes before GENADDSPRITETOEND. For that source text the longer keyword
			// reaches its own test only because the boundary check here rejects the 'T' at
			// position + 12. Any keyword that shares a prefix with an earlier, shorter one depends
			// on the same rejection.
			if (source.regionMatches(true, position, "GENADDSPRITE", 0, 12)
					&& !isIdentChar(charAtCurrentLine(position + 12))) {
				position = position + 12;
				return GENADDSPRITE;
			}
			if (source.regionMatches(true, position, "GENADDSPRITETOEND", 0, 17)
					&& !isIdentChar(charAtCurrentLine(position + 17))) {
				position = position + 17;
				return GENADDSPRITETOEND;
			}
			// GENCHANGESPRITELAYERTOEND comes next and needs this test to turn down the 'T' at
			// position + 20.
			if (source.regionMatches(true, position, "GENCHANGESPRITELAYER", 0, 20)
					&& !isIdentChar(charAtCurrentLine(position + 20))) {
				position = position + 20;
				return GENCHANGESPRITELAYER;
			}
			if (source.regionMatches(true, position, "GENCHANGESPRITELAYERTOEND", 0, 25)
					&& !isIdentChar(charAtCurrentLine(position + 25))) {
				position = position + 25;
				return GENCHANGESPRITELAYERTOEND;
			}
			if (source.regionMatches(true, position, "GENSETSPRITETYPE", 0, 16)
					&& !isIdentChar(charAtCurrentLine(position + 16))) {
				position = position + 16;
				return GENSETSPRITETYPE;
			}
			// GENSETSPRITETILE is a prefix of GENSETSPRITETILESET, which is tested much further
			// down. That later test is reached only because this one rejects the 'S' at position +
			// 16.
			if (source.regionMatches(true, position, "GENSETSPRITETILE", 0, 16)
					&& !isIdentChar(charAtCurrentLine(position + 16))) {
				position = position + 16;
				return GENSETSPRITETILE;
			}
			if (source.regionMatches(true, position, "GENSETSPRITERED", 0, 15)
					&& !isIdentChar(charAtCurrentLine(position + 15))) {
				position = position + 15;
				return GENSETSPRITERED;
			}
			if (source.regionMatches(true, position, "GENSETSPRITEGREEN", 0, 17)
					&& !isIdentChar(charAtCurrentLine(position + 17))) {
				position = position + 17;
				return GENSETSPRITEGREEN;
			}
			if (source.regionMatches(true, position, "GENSETSPRITEBLUE", 0, 16)
					&& !isIdentChar(charAtCurrentLine(position + 16))) {
				position = position + 16;
				return GENSETSPRITEBLUE;
			}
			if (source.regionMatches(true, position, "GENSETSPRITEALPHA", 0, 17)
					&& !isIdentChar(charAtCurrentLine(position + 17))) {
				position = position + 17;
				return GENSETSPRITEALPHA;
			}
			if (source.regionMatches(true, position, "GENSETSPRITECOLOR", 0, 17)
					&& !isIdentChar(charAtCurrentLine(position + 17))) {
				position = position + 17;
				return GENSETSPRITECOLOR;
			}
			// GENROTATESPRITETO follows and depends on this test rejecting the 'T' at position +
			// 15.
			if (source.regionMatches(true, position, "GENROTATESPRITE", 0, 15)
					&& !isIdentChar(charAtCurrentLine(position + 15))) {
				position = position + 15;
				return GENROTATESPRITE;
			}
			if (source.regionMatches(true, position, "GENROTATESPRITETO", 0, 17)
					&& !isIdentChar(charAtCurrentLine(position + 17))) {
				position = position + 17;
				return GENROTATESPRITETO;
			}
			if (source.regionMatches(true, position, "GENSETSPRITEPIVOTPOINT", 0, 22)
					&& !isIdentChar(charAtCurrentLine(position + 22))) {
				position = position + 22;
				return GENSETSPRITEPIVOTPOINT;
			}
			if (source.regionMatches(true, position, "GENSETSPRITEROTATEBYDIR", 0, 23)
					&& !isIdentChar(charAtCurrentLine(position + 23))) {
				position = position + 23;
				return GENSETSPRITEROTATEBYDIR;
			}
			// GENSETSPRITESCALE is a prefix of both GENSETSPRITESCALEX and GENSETSPRITESCALEY.
			// Those two are reached only when the 'X' or 'Y' at position + 17 fails the boundary
			// check here.
			if (source.regionMatches(true, position, "GENSETSPRITESCALE", 0, 17)
					&& !isIdentChar(charAtCurrentLine(position + 17))) {
				position = position + 17;
				return GENSETSPRITESCALE;
			}
			if (source.regionMatches(true, position, "GENSETSPRITESCALEX", 0, 18)
					&& !isIdentChar(charAtCurrentLine(position + 18))) {
				position = position + 18;
				return GENSETSPRITESCALEX;
			}
			if (source.regionMatches(true, position, "GENSETSPRITESCALEY", 0, 18)
					&& !isIdentChar(charAtCurrentLine(position + 18))) {
				position = position + 18;
				return GENSETSPRITESCALEY;
			}
			// GENSETSPRITEXY, three tests below, shares this prefix and relies on the 'Y' at
			// position + 13 being rejected here.
			if (source.regionMatches(true, position, "GENSETSPRITEX", 0, 13)
					&& !isIdentChar(charAtCurrentLine(position + 13))) {
				position = position + 13;
				return GENSETSPRITEX;
			}
			if (source.regionMatches(true, position, "GENSETSPRITEY", 0, 13)
					&& !isIdentChar(charAtCurrentLine(position + 13))) {
				position = position + 13;
				return GENSETSPRITEY;
			}
			if (source.regionMatches(true, position, "GENSETSPRITEXY", 0, 14)
					&& !isIdentChar(charAtCurrentLine(position + 14))) {
				position = position + 14;
				return GENSETSPRITEXY;
			}
			// GENSETSPRITECENTERXY is tested after this one and shares its first 19 characters.
			if (source.regionMatches(true, position, "GENSETSPRITECENTERX", 0, 19)
					&& !isIdentChar(charAtCurrentLine(position + 19))) {
				position = position + 19;
				return GENSETSPRITECENTERX;
			}
			if (source.regionMatches(true, position, "GENSETSPRITECENTERY", 0, 19)
					&& !isIdentChar(charAtCurrentLine(position + 19))) {
				position = position + 19;
				return GENSETSPRITECENTERY;
			}
			if (source.regionMatches(true, position, "GENSETSPRITECENTERXY", 0, 20)
					&& !isIdentChar(charAtCurrentLine(position + 20))) {
				position = position + 20;
				return GENSETSPRITECENTERXY;
			}
			// GENSETSPRITEPIVOTXY shares these 18 characters. GENSETSPRITEPIVOTPOINT, tested
			// earlier, diverges at the 'P' and doesn't interfere.
			if (source.regionMatches(true, position, "GENSETSPRITEPIVOTX", 0, 18)
					&& !isIdentChar(charAtCurrentLine(position + 18))) {
				position = position + 18;
				return GENSETSPRITEPIVOTX;
			}
			if (source.regionMatches(true, position, "GENSETSPRITEPIVOTY", 0, 18)
					&& !isIdentChar(charAtCurrentLine(position + 18))) {
				position = position + 18;
				return GENSETSPRITEPIVOTY;
			}
			if (source.regionMatches(true, position, "GENSETSPRITEPIVOTXY", 0, 19)
					&& !isIdentChar(charAtCurrentLine(position + 19))) {
				position = position + 19;
				return GENSETSPRITEPIVOTXY;
			}
			if (source.regionMatches(true, position, "GENSETSPRITECENTERON", 0, 20)
					&& !isIdentChar(charAtCurrentLine(position + 20))) {
				position = position + 20;
				return GENSETSPRITECENTERON;
			}
			// In this group the longer forms (XY, and the X and Y variants) are tested before
			// GENSETSPRITEVELOCITY, so they win by position alone. Elsewhere in the list the
			// shorter keyword usually comes first and relies on the boundary check instead.
			if (source.regionMatches(true, position, "GENSETSPRITEVELOCITYX", 0, 21)
					&& !isIdentChar(charAtCurrentLine(position + 21))) {
				position = position + 21;
				return GENSETSPRITEVELOCITYX;
			}
			if (source.regionMatches(true, position, "GENSETSPRITEVELOCITYY", 0, 21)
					&& !isIdentChar(charAtCurrentLine(position + 21))) {
				position = position + 21;
				return GENSETSPRITEVELOCITYY;
			}
			if (source.regionMatches(true, position, "GENSETSPRITEVELOCITYXY", 0, 22)
					&& !isIdentChar(charAtCurrentLine(position + 22))) {
				position = position + 22;
				return GENSETSPRITEVELOCITYXY;
			}
			if (source.regionMatches(true, position, "GENSETSPRITEVELOCITY", 0, 20)
					&& !isIdentChar(charAtCurrentLine(position + 20))) {
				position = position + 20;
				return GENSETSPRITEVELOCITY;
			}
			// Longer-first again: GENSETSPRITEACCELERATIONXY is tried before its 24-character
			// prefix GENSETSPRITEACCELERATION.
			if (source.regionMatches(true, position, "GENSETSPRITEACCELERATIONXY", 0, 26)
					&& !isIdentChar(charAtCurrentLine(position + 26))) {
				position = position + 26;
				return GENSETSPRITEACCELERATIONXY;
			}
			if (source.regionMatches(true, position, "GENSETSPRITEACCELERATION", 0, 24)
					&& !isIdentChar(charAtCurrentLine(position + 24))) {
				position = position + 24;
				return GENSETSPRITEACCELERATION;
			}
			// GENACCELERATESPRITEXY is tried before GENACCELERATESPRITE, so the longer form wins
			// regardless of the boundary test.
			if (source.regionMatches(true, position, "GENACCELERATESPRITEXY", 0, 21)
					&& !isIdentChar(charAtCurrentLine(position + 21))) {
				position = position + 21;
				return GENACCELERATESPRITEXY;
			}
			if (source.regionMatches(true, position, "GENACCELERATESPRITE", 0, 19)
					&& !isIdentChar(charAtCurrentLine(position + 19))) {
				position = position + 19;
				return GENACCELERATESPRITE;
			}
			if (source.regionMatches(true, position, "GENSETSPRITETERMINALVELOCITY", 0, 28)
					&& !isIdentChar(charAtCurrentLine(position + 28))) {
				position = position + 28;
				return GENSETSPRITETERMINALVELOCITY;
			}
			// This test is reached only because the earlier GENSETSPRITETILE test rejected the 'S'
			// that follows its 16 characters.
			if (source.regionMatches(true, position, "GENSETSPRITETILESET", 0, 19)
					&& !isIdentChar(charAtCurrentLine(position + 19))) {
				position = position + 19;
				return GENSETSPRITETILESET;
			}
			if (source.regionMatches(true, position, "GENKILLSPRITE", 0, 13)
					&& !isIdentChar(charAtCurrentLine(position + 13))) {
				position = position + 13;
				return GENKILLSPRITE;
			}
			if (source.regionMatches(true, position, "GENRESETSPRITE", 0, 14)
					&& !isIdentChar(charAtCurrentLine(position + 14))) {
				position = position + 14;
				return GENRESETSPRITE;
			}
			if (source.regionMatches(true, position, "GENSETSPRITEVISIBLE", 0, 19)
					&& !isIdentChar(charAtCurrentLine(position + 19))) {
				position = position + 19;
				return GENSETSPRITEVISIBLE;
			}
			// GENANIMATESPRITERANDOM and GENANIMATESPRITECUSTOM follow. Both need this test to
			// turn down the 'R' or 'C' at position + 16.
			if (source.regionMatches(true, position, "GENANIMATESPRITE", 0, 16)
					&& !isIdentChar(charAtCurrentLine(position + 16))) {
				position = position + 16;
				return GENANIMATESPRITE;
			}
			if (source.regionMatches(true, position, "GENANIMATESPRITERANDOM", 0, 22)
					&& !isIdentChar(charAtCurrentLine(position + 22))) {
				position = position + 22;
				return GENANIMATESPRITERANDOM;
			}
			if (source.regionMatches(true, position, "GENANIMATESPRITECUSTOM", 0, 22)
					&& !isIdentChar(charAtCurrentLine(position + 22))) {
				position = position + 22;
				return GENANIMATESPRITECUSTOM;
			}
			// This comes ahead of the shorter GENSTOPSPRITE, which is tested much later, so the
			// longer keyword is tried first.
			if (source.regionMatches(true, position, "GENSTOPSPRITEANIMATION", 0, 22)
					&& !isIdentChar(charAtCurrentLine(position + 22))) {
				position = position + 22;
				return GENSTOPSPRITEANIMATION;
			}
			if (source.regionMatches(true, position, "GENGETSPRITETYPE", 0, 16)
					&& !isIdentChar(charAtCurrentLine(position + 16))) {
				position = position + 16;
				return GENGETSPRITETYPE;
			}
			// GENGETSPRITETILESET is tested two steps later and needs the 'S' at position + 16
			// rejected here.
			if (source.regionMatches(true, position, "GENGETSPRITETILE", 0, 16)
					&& !isIdentChar(charAtCurrentLine(position + 16))) {
				position = position + 16;
				return GENGETSPRITETILE;
			}
			if (source.regionMatches(true, position, "GENGETSPRITELAYER", 0, 17)
					&& !isIdentChar(charAtCurrentLine(position + 17))) {
				position = position + 17;
				return GENGETSPRITELAYER;
			}
			if (source.regionMatches(true, position, "GENGETSPRITETILESET", 0, 19)
					&& !isIdentChar(charAtCurrentLine(position + 19))) {
				position = position + 19;
				return GENGETSPRITETILESET;
			}
			if (source.regionMatches(true, position, "GENGETSPRITERED", 0, 15)
					&& !isIdentChar(charAtCurrentLine(position + 15))) {
				position = position + 15;
				return GENGETSPRITERED;
			}
			if (source.regionMatches(true, position, "GENGETSPRITEGREEN", 0, 17)
					&& !isIdentChar(charAtCurrentLine(position + 17))) {
				position = position + 17;
				return GENGETSPRITEGREEN;
			}
			if (source.regionMatches(true, position, "GENGETSPRITEBLUE", 0, 16)
					&& !isIdentChar(charAtCurrentLine(position + 16))) {
				position = position + 16;
				return GENGETSPRITEBLUE;
			}
			if (source.regionMatches(true, position, "GENGETSPRITEALPHA", 0, 17)
					&& !isIdentChar(charAtCurrentLine(position + 17))) {
				position = position + 17;
				return GENGETSPRITEALPHA;
			}
			if (source.regionMatches(true, position, "GENGETSPRITEROTATION", 0, 20)
					&& !isIdentChar(charAtCurrentLine(position + 20))) {
				position = position + 20;
				return GENGETSPRITEROTATION;
			}
			if (source.regionMatches(true, position, "GENGETSPRITEPIVOTPOINTX", 0, 23)
					&& !isIdentChar(charAtCurrentLine(position + 23))) {
				position = position + 23;
				return GENGETSPRITEPIVOTPOINTX;
			}
			if (source.regionMatches(true, position, "GENGETSPRITEPIVOTPOINTY", 0, 23)
					&& !isIdentChar(charAtCurrentLine(position + 23))) {
				position = position + 23;
				return GENGETSPRITEPIVOTPOINTY;
			}
			if (source.regionMatches(true, position, "GENGETSPRITESCALEX", 0, 18)
					&& !isIdentChar(charAtCurrentLine(position + 18))) {
				position = position + 18;
				return GENGETSPRITESCALEX;
			}
			if (source.regionMatches(true, position, "GENGETSPRITESCALEY", 0, 18)
					&& !isIdentChar(charAtCurrentLine(position + 18))) {
				position = position + 18;
				return GENGETSPRITESCALEY;
			}
			if (source.regionMatches(true, position, "GENGETSPRITEX", 0, 13)
					&& !isIdentChar(charAtCurrentLine(position + 13))) {
				position = position + 13;
				return GENGETSPRITEX;
			}
			if (source.regionMatches(true, position, "GENGETSPRITEY", 0, 13)
					&& !isIdentChar(charAtCurrentLine(position + 13))) {
				position = position + 13;
				return GENGETSPRITEY;
			}
			if (source.regionMatches(true, position, "GENGETSPRITECENTERX", 0, 19)
					&& !isIdentChar(charAtCurrentLine(position + 19))) {
				position = position + 19;
				return GENGETSPRITECENTERX;
			}
			if (source.regionMatches(true, position, "GENGETSPRITECENTERY", 0, 19)
					&& !isIdentChar(charAtCurrentLine(position + 19))) {
				position = position + 19;
				return GENGETSPRITECENTERY;
			}
			if (source.regionMatches(true, position, "GENGETSPRITEPIVOTX", 0, 18)
					&& !isIdentChar(charAtCurrentLine(position + 18))) {
				position = position + 18;
				return GENGETSPRITEPIVOTX;
			}
			if (source.regionMatches(true, position, "GENGETSPRITEPIVOTY", 0, 18)
					&& !isIdentChar(charAtCurrentLine(position + 18))) {
				position = position + 18;
				return GENGETSPRITEPIVOTY;
			}
			if (source.regionMatches(true, position, "GENGETSPRITEWIDTH", 0, 17)
					&& !isIdentChar(charAtCurrentLine(position + 17))) {
				position = position + 17;
				return GENGETSPRITEWIDTH;
			}
			if (source.regionMatches(true, position, "GENGETSPRITEHEIGHT", 0, 18)
					&& !isIdentChar(charAtCurrentLine(position + 18))) {
				position = position + 18;
				return GENGETSPRITEHEIGHT;
			}
			if (source.regionMatches(true, position, "GENGETSPRITEUNSCALEDWIDTH", 0, 25)
					&& !isIdentChar(charAtCurrentLine(position + 25))) {
				position = position + 25;
				return GENGETSPRITEUNSCALEDWIDTH;
			}
			if (source.regionMatches(true, position, "GENGETSPRITEUNSCALEDHEIGHT", 0, 26)
					&& !isIdentChar(charAtCurrentLine(position + 26))) {
				position = position + 26;
				return GENGETSPRITEUNSCALEDHEIGHT;
			}
			// GENGETSPRITEVELOCITYX and GENGETSPRITEVELOCITYY follow. They are reached only when
			// the 'X' or 'Y' at position + 20 fails the boundary check.
			if (source.regionMatches(true, position, "GENGETSPRITEVELOCITY", 0, 20)
					&& !isIdentChar(charAtCurrentLine(position + 20))) {
				position = position + 20;
				return GENGETSPRITEVELOCITY;
			}
			if (source.regionMatches(true, position, "GENGETSPRITEVELOCITYX", 0, 21)
					&& !isIdentChar(charAtCurrentLine(position + 21))) {
				position = position + 21;
				return GENGETSPRITEVELOCITYX;
			}
			if (source.regionMatches(true, position, "GENGETSPRITEVELOCITYY", 0, 21)
					&& !isIdentChar(charAtCurrentLine(position + 21))) {
				position = position + 21;
				return GENGETSPRITEVELOCITYY;
			}
			// Same prefix arrangement as the velocity group: the X and Y forms are reached only
			// through rejection of the character at position + 24.
			if (source.regionMatches(true, position, "GENGETSPRITEACCELERATION", 0, 24)
					&& !isIdentChar(charAtCurrentLine(position + 24))) {
				position = position + 24;
				return GENGETSPRITEACCELERATION;
			}
			if (source.regionMatches(true, position, "GENGETSPRITEACCELERATIONX", 0, 25)
					&& !isIdentChar(charAtCurrentLine(position + 25))) {
				position = position + 25;
				return GENGETSPRITEACCELERATIONX;
			}
			if (source.regionMatches(true, position, "GENGETSPRITEACCELERATIONY", 0, 25)
					&& !isIdentChar(charAtCurrentLine(position + 25))) {
				position = position + 25;
				return GENGETSPRITEACCELERATIONY;
			}
			if (source.regionMatches(true, position, "GENGETSPRITETERMINALVELOCITY", 0, 28)
					&& !isIdentChar(charAtCurrentLine(position + 28))) {
				position = position + 28;
				return GENGETSPRITETERMINALVELOCITY;
			}
			// GENGETSPRITEANGLETOXY comes next and depends on the 'X' at position + 19 being
			// turned down here.
			if (source.regionMatches(true, position, "GENGETSPRITEANGLETO", 0, 19)
					&& !isIdentChar(charAtCurrentLine(position + 19))) {
				position = position + 19;
				return GENGETSPRITEANGLETO;
			}
			if (source.regionMatches(true, position, "GENGETSPRITEANGLETOXY", 0, 21)
					&& !isIdentChar(charAtCurrentLine(position + 21))) {
				position = position + 21;
				return GENGETSPRITEANGLETOXY;
			}
			if (source.regionMatches(true, position, "GENGETSPRITEDIRECTIONANGLE", 0, 26)
					&& !isIdentChar(charAtCurrentLine(position + 26))) {
				position = position + 26;
				return GENGETSPRITEDIRECTIONANGLE;
			}
			if (source.regionMatches(true, position, "GENSETGLOBALBOUNDS", 0, 18)
					&& !isIdentChar(charAtCurrentLine(position + 18))) {
				position = position + 18;
				return GENSETGLOBALBOUNDS;
			}
			if (source.regionMatches(true, position, "GENSETSPRITEBOUNDS", 0, 18)
					&& !isIdentChar(charAtCurrentLine(position + 18))) {
				position = position + 18;
				return GENSETSPRITEBOUNDS;
			}
			if (source.regionMatches(true, position, "GENPAUSE", 0, 8)
					&& !isIdentChar(charAtCurrentLine(position + 8))) {
				position = position + 8;
				return GENPAUSE;
			}
			if (source.regionMatches(true, position, "GENSETPLAYEDTIME", 0, 16)
					&& !isIdentChar(charAtCurrentLine(position + 16))) {
				position = position + 16;
				return GENSETPLAYEDTIME;
			}
			if (source.regionMatches(true, position, "GENGETPLAYEDTIME", 0, 16)
					&& !isIdentChar(charAtCurrentLine(position + 16))) {
				position = position + 16;
				return GENGETPLAYEDTIME;
			}
			if (source.regionMatches(true, position, "GENGETFPS", 0, 9)
					&& !isIdentChar(charAtCurrentLine(position + 9))) {
				position = position + 9;
				return GENGETFPS;
			}
			if (source.regionMatches(true, position, "GENGETWIDTH", 0, 11)
					&& !isIdentChar(charAtCurrentLine(position + 11))) {
				position = position + 11;
				return GENGETWIDTH;
			}
			if (source.regionMatches(true, position, "GENGETHEIGHT", 0, 12)
					&& !isIdentChar(charAtCurrentLine(position + 12))) {
				position = position + 12;
				return GENGETHEIGHT;
			}
			if (source.regionMatches(true, position, "GENDIST", 0, 7)
					&& !isIdentChar(charAtCurrentLine(position + 7))) {
				position = position + 7;
				return GENDIST;
			}
			if (source.regionMatches(true, position, "GENDOT", 0, 6)
					&& !isIdentChar(charAtCurrentLine(position + 6))) {
				position = position + 6;
				return GENDOT;
			}
			if (source.regionMatches(true, position, "GENSTOPSPRITE", 0, 13)
					&& !isIdentChar(charAtCurrentLine(position + 13))) {
				position = position + 13;
				return GENSTOPSPRITE;
			}
			// GENSETSPRITECOLLISIONRADIUS is tested two steps later and shares these 21
			// characters.
			if (source.regionMatches(true, position, "GENSETSPRITECOLLISION", 0, 21)
					&& !isIdentChar(charAtCurrentLine(position + 21))) {
				position = position + 21;
				return GENSETSPRITECOLLISION;
			}
			if (source.regionMatches(true, position, "GENSETSPRITEOMNICOLLIDE", 0, 23)
					&& !isIdentChar(charAtCurrentLine(position + 23))) {
				position = position + 23;
				return GENSETSPRITEOMNICOLLIDE;
			}
			if (source.regionMatches(true, position, "GENSETSPRITECOLLISIONRADIUS", 0, 27)
					&& !isIdentChar(charAtCurrentLine(position + 27))) {
				position = position + 27;
				return GENSETSPRITECOLLISIONRADIUS;
			}
			if (source.regionMatches(true, position, "GENGETSPRITECOLLISIONRADIUS", 0, 27)
					&& !isIdentChar(charAtCurrentLine(position + 27))) {
				position = position + 27;
				return GENGETSPRITECOLLISIONRADIUS;
			}
			if (source.regionMatches(true, position, "GENSETSPRITEREBOUND", 0, 19)
					&& !isIdentChar(charAtCurrentLine(position + 19))) {
				position = position + 19;
				return GENSETSPRITEREBOUND;
			}
			if (source.regionMatches(true, position, "GENSETSPRITEDOESDAMAGE", 0, 22)
					&& !isIdentChar(charAtCurrentLine(position + 22))) {
				position = position + 22;
				return GENSETSPRITEDOESDAMAGE;
			}
			if (source.regionMatches(true, position, "GENGETLIMITLEFT", 0, 15)
					&& !isIdentChar(charAtCurrentLine(position + 15))) {
				position = position + 15;
				return GENGETLIMITLEFT;
			}
			if (source.regionMatches(true, position, "GENGETLIMITTOP", 0, 14)
					&& !isIdentChar(charAtCurrentLine(position + 14))) {
				position = position + 14;
				return GENGETLIMITTOP;
			}
			if (source.regionMatches(true, position, "GENGETLIMITRIGHT", 0, 16)
					&& !isIdentChar(charAtCurrentLine(position + 16))) {
				position = position + 16;
				return GENGETLIMITRIGHT;
			}
			if (source.regionMatches(true, position, "GENGETLIMITBOTTOM", 0, 17)
					&& !isIdentChar(charAtCurrentLine(position + 17))) {
				position = position + 17;
				return GENGETLIMITBOTTOM;
			}
			if (source.regionMatches(true, position, "GENGETSPRITELIMITLEFT", 0, 21)
					&& !isIdentChar(charAtCurrentLine(position + 21))) {
				position = position + 21;
				return GENGETSPRITELIMITLEFT;
			}
			if (source.regionMatches(true, position, "GENGETSPRITELIMITTOP", 0, 20)
					&& !isIdentChar(charAtCurrentLine(position + 20))) {
				position = position + 20;
				return GENGETSPRITELIMITTOP;
			}
			if (source.regionMatches(true, position, "GENGETSPRITELIMITRIGHT", 0, 22)
					&& !isIdentChar(charAtCurrentLine(position + 22))) {
				position = position + 22;
				return GENGETSPRITELIMITRIGHT;
			}
			if (source.regionMatches(true, position, "GENGETSPRITELIMITBOTTOM", 0, 23)
					&& !isIdentChar(charAtCurrentLine(position + 23))) {
				position = position + 23;
				return GENGETSPRITELIMITBOTTOM;
			}
			if (source.regionMatches(true, position, "GENGETSPRITEMASS", 0, 16)
					&& !isIdentChar(charAtCurrentLine(position + 16))) {
				position = position + 16;
				return GENGETSPRITEMASS;
			}
			if (source.regionMatches(true, position, "GENGETSPRITEMAXHITPOINTS", 0, 24)
					&& !isIdentChar(charAtCurrentLine(position + 24))) {
				position = position + 24;
				return GENGETSPRITEMAXHITPOINTS;
			}
			if (source.regionMatches(true, position, "GENGETSPRITEHITPOINTS", 0, 21)
					&& !isIdentChar(charAtCurrentLine(position + 21))) {
				position = position + 21;
				return GENGETSPRITEHITPOINTS;
			}
			if (source.regionMatches(true, position, "GENGETSPRITEMAXSHIELDS", 0, 22)
					&& !isIdentChar(charAtCurrentLine(position + 22))) {
				position = position + 22;
				return GENGETSPRITEMAXSHIELDS;
			}
			if (source.regionMatches(true, position, "GENGETSPRITESHIELDS", 0, 19)
					&& !isIdentChar(charAtCurrentLine(position + 19))) {
				position = position + 19;
				return GENGETSPRITESHIELDS;
			}
			if (source.regionMatches(true, position, "GENGETMAXATLASSIZE", 0, 18)
					&& !isIdentChar(charAtCurrentLine(position + 18))) {
				position = position + 18;
				return GENGETMAXATLASSIZE;
			}
			if (source.regionMatches(true, position, "GENGETMAXATLASES", 0, 16)
					&& !isIdentChar(charAtCurrentLine(position + 16))) {
				position = position + 16;
				return GENGETMAXATLASES;
			}
			if (source.regionMatches(true, position, "GENSPINSPRITE", 0, 13)
					&& !isIdentChar(charAtCurrentLine(position + 13))) {
				position = position + 13;
				return GENSPINSPRITE;
			}
			if (source.regionMatches(true, position, "GENFADESPRITE", 0, 13)
					&& !isIdentChar(charAtCurrentLine(position + 13))) {
				position = position + 13;
				return GENFADESPRITE;
			}
			if (source.regionMatches(true, position, "GENGROWSPRITE", 0, 13)
					&& !isIdentChar(charAtCurrentLine(position + 13))) {
				position = position + 13;
				return GENGROWSPRITE;
			}
			// GENMOVESPRITE is a prefix of the X, Y, XY, TOX, TOY and TOXY forms below. All of
			// them are reached only when the character at position + 13 fails the boundary check.
			if (source.regionMatches(true, position, "GENMOVESPRITE", 0, 13)
					&& !isIdentChar(charAtCurrentLine(position + 13))) {
				position = position + 13;
				return GENMOVESPRITE;
			}
			// GENMOVESPRITEXY, two tests below, also has this keyword as its prefix.
			if (source.regionMatches(true, position, "GENMOVESPRITEX", 0, 14)
					&& !isIdentChar(charAtCurrentLine(position + 14))) {
				position = position + 14;
				return GENMOVESPRITEX;
			}
			if (source.regionMatches(true, position, "GENMOVESPRITEY", 0, 14)
					&& !isIdentChar(charAtCurrentLine(position + 14))) {
				position = position + 14;
				return GENMOVESPRITEY;
			}
			if (source.regionMatches(true, position, "GENMOVESPRITEXY", 0, 15)
					&& !isIdentChar(charAtCurrentLine(position + 15))) {
				position = position + 15;
				return GENMOVESPRITEXY;
			}
			if (source.regionMatches(true, position, "GENMOVESPRITETOX", 0, 16)
					&& !isIdentChar(charAtCurrentLine(position + 16))) {
				position = position + 16;
				return GENMOVESPRITETOX;
			}
			if (source.regionMatches(true, position, "GENMOVESPRITETOY", 0, 16)
					&& !isIdentChar(charAtCurrentLine(position + 16))) {
				position = position + 16;
				return GENMOVESPRITETOY;
			}
			if (source.regionMatches(true, position, "GENMOVESPRITETOXY", 0, 17)
					&& !isIdentChar(charAtCurrentLine(position + 17))) {
				position = position + 17;
				return GENMOVESPRITETOXY;
			}
			if (source.regionMatches(true, position, "GENSETSPRITEMASS", 0, 16)
					&& !isIdentChar(charAtCurrentLine(position + 16))) {
				position = position + 16;
				return GENSETSPRITEMASS;
			}
			if (source.regionMatches(true, position, "GENSETSPRITEINVULNERABLE", 0, 24)
					&& !isIdentChar(charAtCurrentLine(position + 24))) {
				position = position + 24;
				return GENSETSPRITEINVULNERABLE;
			}
			if (source.regionMatches(true, position, "GENSETSPRITEMAXHITPOINTS", 0, 24)
					&& !isIdentChar(charAtCurrentLine(position + 24))) {
				position = position + 24;
				return GENSETSPRITEMAXHITPOINTS;
			}
			if (source.regionMatches(true, position, "GENSETSPRITEHITPOINTS", 0, 21)
					&& !isIdentChar(charAtCurrentLine(position + 21))) {
				position = position + 21;
				return GENSETSPRITEHITPOINTS;
			}
			if (source.regionMatches(true, position, "GENINCSPRITEHITPOINTS", 0, 21)
					&& !isIdentChar(charAtCurrentLine(position + 21))) {
				position = position + 21;
				return GENINCSPRITEHITPOINTS;
			}
			if (source.regionMatches(true, position, "GENSETSPRITESHIELDS", 0, 19)
					&& !isIdentChar(charAtCurrentLine(position + 19))) {
				position = position + 19;
				return GENSETSPRITESHIELDS;
			}
			if (source.regionMatches(true, position, "GENSETSPRITEMAXSHIELDS", 0, 22)
					&& !isIdentChar(charAtCurrentLine(position + 22))) {
				position = position + 22;
				return GENSETSPRITEMAXSHIELDS;
			}
			if (source.regionMatches(true, position, "GENSETSPRITESHIELDPOINTS", 0, 24)
					&& !isIdentChar(charAtCurrentLine(position + 24))) {
				position = position + 24;
				return GENSETSPRITESHIELDPOINTS;
			}
			if (source.regionMatches(true, position, "GENINCSPRITESHIELDPOINTS", 0, 24)
					&& !isIdentChar(charAtCurrentLine(position + 24))) {
				position = position + 24;
				return GENINCSPRITESHIELDPOINTS;
			}
			if (source.regionMatches(true, position, "GENSHOWOFFSCREENICON", 0, 20)
					&& !isIdentChar(charAtCurrentLine(position + 20))) {
				position = position + 20;
				return GENSHOWOFFSCREENICON;
			}
			if (source.regionMatches(true, position, "GENHIGHLIGHTOFFSCREENICON", 0, 25)
					&& !isIdentChar(charAtCurrentLine(position + 25))) {
				position = position + 25;
				return GENHIGHLIGHTOFFSCREENICON;
			}
			if (source.regionMatches(true, position, "GENSHOWSCORETRAILERS", 0, 20)
					&& !isIdentChar(charAtCurrentLine(position + 20))) {
				position = position + 20;
				return GENSHOWSCORETRAILERS;
			}
			if (source.regionMatches(true, position, "GENSETSYSTEMFONT", 0, 16)
					&& !isIdentChar(charAtCurrentLine(position + 16))) {
				position = position + 16;
				return GENSETSYSTEMFONT;
			}
			if (source.regionMatches(true, position, "GENGETSYSTEMFONT", 0, 16)
					&& !isIdentChar(charAtCurrentLine(position + 16))) {
				position = position + 16;
				return GENGETSYSTEMFONT;
			}
			if (source.regionMatches(true, position, "GENGETSPRITEHASHTABLE", 0, 21)
					&& !isIdentChar(charAtCurrentLine(position + 21))) {
				position = position + 21;
				return GENGETSPRITEHASHTABLE;
			}
			if (source.regionMatches(true, position, "GENCLEARSPRITEHASHTABLE", 0, 23)
					&& !isIdentChar(charAtCurrentLine(position + 23))) {
				position = position + 23;
				return GENCLEARSPRITEHASHTABLE;
			}
			if (source.regionMatches(true, position, "GENSETSPRITETIMERA", 0, 18)
					&& !isIdentChar(charAtCurrentLine(position + 18))) {
				position = position + 18;
				return GENSETSPRITETIMERA;
			}
			// GENGETSPRITETIMERAMS, GENGETSPRITETIMERAFADE and GENGETSPRITETIMERAGROW all extend
			// this keyword and are tested after it.
			if (source.regionMatches(true, position, "GENGETSPRITETIMERA", 0, 18)
					&& !isIdentChar(charAtCurrentLine(position + 18))) {
				position = position + 18;
				return GENGETSPRITETIMERA;
			}
			if (source.regionMatches(true, position, "GENGETSPRITETIMERAMS", 0, 20)
					&& !isIdentChar(charAtCurrentLine(position + 20))) {
				position = position + 20;
				return GENGETSPRITETIMERAMS;
			}
			if (source.regionMatches(true, position, "GENGETSPRITETIMERAFADE", 0, 22)
					&& !isIdentChar(charAtCurrentLine(position + 22))) {
				position = position + 22;
				return GENGETSPRITETIMERAFADE;
			}
			if (source.regionMatches(true, position, "GENGETSPRITETIMERAGROW", 0, 22)
					&& !isIdentChar(charAtCurrentLine(position + 22))) {
				position = position + 22;
				return GENGETSPRITETIMERAGROW;
			}
			if (source.regionMatches(true, position, "GENSETSPRITETIMERB", 0, 18)
					&& !isIdentChar(charAtCurrentLine(position + 18))) {
				position = position + 18;
				return GENSETSPRITETIMERB;
			}
			// Same arrangement as timer A: the MS, FADE and GROW forms follow and extend this
			// keyword.
			if (source.regionMatches(true, position, "GENGETSPRITETIMERB", 0, 18)
					&& !isIdentChar(charAtCurrentLine(position + 18))) {
				position = position + 18;
				return GENGETSPRITETIMERB;
			}
			if (source.regionMatches(true, position, "GENGETSPRITETIMERBMS", 0, 20)
					&& !isIdentChar(charAtCurrentLine(position + 20))) {
				position = position + 20;
				return GENGETSPRITETIMERBMS;
			}
			if (source.regionMatches(true, position, "GENGETSPRITETIMERBFADE", 0, 22)
					&& !isIdentChar(charAtCurrentLine(position + 22))) {
				position = position + 22;
				return GENGETSPRITETIMERBFADE;
			}
			if (source.regionMatches(true, position, "GENGETSPRITETIMERBGROW", 0, 22)
					&& !isIdentChar(charAtCurrentLine(position + 22))) {
				position = position + 22;
				return GENGETSPRITETIMERBGROW;
			}
			if (source.regionMatches(true, position, "GENFONT", 0, 7)
					&& !isIdentChar(charAtCurrentLine(position + 7))) {
				position = position + 7;
				return GENFONT;
			}
			if (source.regionMatches(true, position, "GENDEFAULTFONT", 0, 14)
					&& !isIdentChar(charAtCurrentLine(position + 14))) {
				position = position + 14;
				return GENDEFAULTFONT;
			}
			if (source.regionMatches(true, position, "GENGETBITMAP", 0, 12)
					&& !isIdentChar(charAtCurrentLine(position + 12))) {
				position = position + 12;
				return GENGETBITMAP;
			}
			if (source.regionMatches(true, position, "GENTEXT", 0, 7)
					&& !isIdentChar(charAtCurrentLine(position + 7))) {
				position = position + 7;
				return GENTEXT;
			}
			if (source.regionMatches(true, position, "GENADDTEXT", 0, 10)
					&& !isIdentChar(charAtCurrentLine(position + 10))) {
				position = position + 10;
				return GENADDTEXT;
			}
			if (source.regionMatches(true, position, "GENKILLTEXT", 0, 11)
					&& !isIdentChar(charAtCurrentLine(position + 11))) {
				position = position + 11;
				return GENKILLTEXT;
			}
			// GENSETTEXT is a prefix of every GENSETTEXT... keyword below, from VISIBLE through
			// TIMERB. Each of them is reached only when the character at position + 10 fails the
			// boundary check.
			if (source.regionMatches(true, position, "GENSETTEXT", 0, 10)
					&& !isIdentChar(charAtCurrentLine(position + 10))) {
				position = position + 10;
				return GENSETTEXT;
			}
			if (source.regionMatches(true, position, "GENSETTEXTVISIBLE", 0, 17)
					&& !isIdentChar(charAtCurrentLine(position + 17))) {
				position = position + 17;
				return GENSETTEXTVISIBLE;
			}
			if (source.regionMatches(true, position, "GENSETTEXTX", 0, 11)
					&& !isIdentChar(charAtCurrentLine(position + 11))) {
				position = position + 11;
				return GENSETTEXTX;
			}
			if (source.regionMatches(true, position, "GENSETTEXTY", 0, 11)
					&& !isIdentChar(charAtCurrentLine(position + 11))) {
				position = position + 11;
				return GENSETTEXTY;
			}
			if (source.regionMatches(true, position, "GENSETTEXTXY", 0, 12)
					&& !isIdentChar(charAtCurrentLine(position + 12))) {
				position = position + 12;
				return GENSETTEXTXY;
			}
			if (source.regionMatches(true, position, "GENSETTEXTCOLOR", 0, 15)
					&& !isIdentChar(charAtCurrentLine(position + 15))) {
				position = position + 15;
				return GENSETTEXTCOLOR;
			}
			if (source.regionMatches(true, position, "GENSETTEXTSCALE", 0, 15)
					&& !isIdentChar(charAtCurrentLine(position + 15))) {
				position = position + 15;
				return GENSETTEXTSCALE;
			}
			// Tested before GENROTATETEXT, so the longer keyword wins by position alone.
			if (source.regionMatches(true, position, "GENROTATETEXTTO", 0, 15)
					&& !isIdentChar(charAtCurrentLine(position + 15))) {
				position = position + 15;
				return GENROTATETEXTTO;
			}
			if (source.regionMatches(true, position, "GENROTATETEXT", 0, 13)
					&& !isIdentChar(charAtCurrentLine(position + 13))) {
				position = position + 13;
				return GENROTATETEXT;
			}
			if (source.regionMatches(true, position, "GENGETTEXTX", 0, 11)
					&& !isIdentChar(charAtCurrentLine(position + 11))) {
				position = position + 11;
				return GENGETTEXTX;
			}
			if (source.regionMatches(true, position, "GENGETTEXTY", 0, 11)
					&& !isIdentChar(charAtCurrentLine(position + 11))) {
				position = position + 11;
				return GENGETTEXTY;
			}
			if (source.regionMatches(true, position, "GENGETTEXTWIDTH", 0, 15)
					&& !isIdentChar(charAtCurrentLine(position + 15))) {
				position = position + 15;
				return GENGETTEXTWIDTH;
			}
			if (source.regionMatches(true, position, "GENGETTEXTHEIGHT", 0, 16)
					&& !isIdentChar(charAtCurrentLine(position + 16))) {
				position = position + 16;
				return GENGETTEXTHEIGHT;
			}
			if (source.regionMatches(true, position, "GENGETTEXTSIZE", 0, 14)
					&& !isIdentChar(charAtCurrentLine(position + 14))) {
				position = position + 14;
				return GENGETTEXTSIZE;
			}
			if (source.regionMatches(true, position, "GENGETTEXTSCALE", 0, 15)
					&& !isIdentChar(charAtCurrentLine(position + 15))) {
				position = position + 15;
				return GENGETTEXTSCALE;
			}
			if (source.regionMatches(true, position, "GENGETTEXTRED", 0, 13)
					&& !isIdentChar(charAtCurrentLine(position + 13))) {
				position = position + 13;
				return GENGETTEXTRED;
			}
			if (source.regionMatches(true, position, "GENGETTEXTGREEN", 0, 15)
					&& !isIdentChar(charAtCurrentLine(position + 15))) {
				position = position + 15;
				return GENGETTEXTGREEN;
			}
			if (source.regionMatches(true, position, "GENGETTEXTBLUE", 0, 14)
					&& !isIdentChar(charAtCurrentLine(position + 14))) {
				position = position + 14;
				return GENGETTEXTBLUE;
			}
			if (source.regionMatches(true, position, "GENGETTEXTALPHA", 0, 15)
					&& !isIdentChar(charAtCurrentLine(position + 15))) {
				position = position + 15;
				return GENGETTEXTALPHA;
			}
			// There is no boundary test here, because the '$' closes the keyword and whatever
			// follows is left for the caller. The advance of 11 is the ten letters plus the '$'.
			// "GENGETTEXT" without the '$' matches nothing in this method. The GENGETTEXTX-style
			// keywords above differ from this one at the eleventh character, so they cannot
			// collide with it.
			if (source.regionMatches(true, position, "GENGETTEXT$", 0, 11)) {
				position = position + 11;
				return GENGETTEXT;
			}
			if (source.regionMatches(true, position, "GENSETTEXTTIMERA", 0, 16)
					&& !isIdentChar(charAtCurrentLine(position + 16))) {
				position = position + 16;
				return GENSETTEXTTIMERA;
			}
			// GENGETTEXTTIMERAMS, GENGETTEXTTIMERAFADE and GENGETTEXTTIMERAGROW extend this
			// keyword and are tested after it.
			if (source.regionMatches(true, position, "GENGETTEXTTIMERA", 0, 16)
					&& !isIdentChar(charAtCurrentLine(position + 16))) {
				position = position + 16;
				return GENGETTEXTTIMERA;
			}
			if (source.regionMatches(true, position, "GENGETTEXTTIMERAMS", 0, 18)
					&& !isIdentChar(charAtCurrentLine(position + 18))) {
				position = position + 18;
				return GENGETTEXTTIMERAMS;
			}
			if (source.regionMatches(true, position, "GENGETTEXTTIMERAFADE", 0, 20)
					&& !isIdentChar(charAtCurrentLine(position + 20))) {
				position = position + 20;
				return GENGETTEXTTIMERAFADE;
			}
			if (source.regionMatches(true, position, "GENGETTEXTTIMERAGROW", 0, 20)
					&& !isIdentChar(charAtCurrentLine(position + 20))) {
				position = position + 20;
				return GENGETTEXTTIMERAGROW;
			}
			if (source.regionMatches(true, position, "GENSETTEXTTIMERB", 0, 16)
					&& !isIdentChar(charAtCurrentLine(position + 16))) {
				position = position + 16;
				return GENSETTEXTTIMERB;
			}
			if (source.regionMatches(true, position, "GENGETTEXTTIMERB", 0, 16)
					&& !isIdentChar(charAtCurrentLine(position + 16))) {
				position = position + 16;
				return GENGETTEXTTIMERB;
			}
			if (source.regionMatches(true, position, "GENGETTEXTTIMERBMS", 0, 18)
					&& !isIdentChar(charAtCurrentLine(position + 18))) {
				position = position + 18;
				return GENGETTEXTTIMERBMS;
			}
			if (source.regionMatches(true, position, "GENGETTEXTTIMERBFADE", 0, 20)
					&& !isIdentChar(charAtCurrentLine(position + 20))) {
				position = position + 20;
				return GENGETTEXTTIMERBFADE;
			}
			if (source.regionMatches(true, position, "GENGETTEXTTIMERBGROW", 0, 20)
					&& !isIdentChar(charAtCurrentLine(position + 20))) {
				position = position + 20;
				return GENGETTEXTTIMERBGROW;
			}
			if (source.regionMatches(true, position, "GENSPINTEXT", 0, 11)
					&& !isIdentChar(charAtCurrentLine(position + 11))) {
				position = position + 11;
				return GENSPINTEXT;
			}
			if (source.regionMatches(true, position, "GENFADETEXT", 0, 11)
					&& !isIdentChar(charAtCurrentLine(position + 11))) {
				position = position + 11;
				return GENFADETEXT;
			}
			if (source.regionMatches(true, position, "GENGROWTEXT", 0, 11)
					&& !isIdentChar(charAtCurrentLine(position + 11))) {
				position = position + 11;
				return GENGROWTEXT;
			}
			if (source.regionMatches(true, position, "GENBACKGROUND", 0, 13)
					&& !isIdentChar(charAtCurrentLine(position + 13))) {
				position = position + 13;
				return GENBACKGROUND;
			}
			// GENSETBACKGROUND is a prefix of the SCROLL, SCALE, ROTPIVOT, COLOR, channel, VISIBLE
			// and timer setters below. Each depends on rejection of the character at position +
			// 16.
			if (source.regionMatches(true, position, "GENSETBACKGROUND", 0, 16)
					&& !isIdentChar(charAtCurrentLine(position + 16))) {
				position = position + 16;
				return GENSETBACKGROUND;
			}
			// The same holds for the GENGETBACKGROUND... getters that follow.
			if (source.regionMatches(true, position, "GENGETBACKGROUND", 0, 16)
					&& !isIdentChar(charAtCurrentLine(position + 16))) {
				position = position + 16;
				return GENGETBACKGROUND;
			}
			if (source.regionMatches(true, position, "GENGETPARALLAXLAYER", 0, 19)
					&& !isIdentChar(charAtCurrentLine(position + 19))) {
				position = position + 19;
				return GENGETPARALLAXLAYER;
			}
			if (source.regionMatches(true, position, "GENSETBACKGROUNDSCROLL", 0, 22)
					&& !isIdentChar(charAtCurrentLine(position + 22))) {
				position = position + 22;
				return GENSETBACKGROUNDSCROLL;
			}
			if (source.regionMatches(true, position, "GENGETBACKGROUNDSCROLLX", 0, 23)
					&& !isIdentChar(charAtCurrentLine(position + 23))) {
				position = position + 23;
				return GENGETBACKGROUNDSCROLLX;
			}
			if (source.regionMatches(true, position, "GENGETBACKGROUNDSCROLLY", 0, 23)
					&& !isIdentChar(charAtCurrentLine(position + 23))) {
				position = position + 23;
				return GENGETBACKGROUNDSCROLLY;
			}
			if (source.regionMatches(true, position, "GENSETBACKGROUNDSCALE", 0, 21)
					&& !isIdentChar(charAtCurrentLine(position + 21))) {
				position = position + 21;
				return GENSETBACKGROUNDSCALE;
			}
			if (source.regionMatches(true, position, "GENSETBACKGROUNDROTPIVOT", 0, 24)
					&& !isIdentChar(charAtCurrentLine(position + 24))) {
				position = position + 24;
				return GENSETBACKGROUNDROTPIVOT;
			}
			if (source.regionMatches(true, position, "GENGETBACKGROUNDSCALEX", 0, 22)
					&& !isIdentChar(charAtCurrentLine(position + 22))) {
				position = position + 22;
				return GENGETBACKGROUNDSCALEX;
			}
			if (source.regionMatches(true, position, "GENGETBACKGROUNDSCALEY", 0, 22)
					&& !isIdentChar(charAtCurrentLine(position + 22))) {
				position = position + 22;
				return GENGETBACKGROUNDSCALEY;
			}
			if (source.regionMatches(true, position, "GENGETBACKGROUNDROTPIVOTX", 0, 25)
					&& !isIdentChar(charAtCurrentLine(position + 25))) {
				position = position + 25;
				return GENGETBACKGROUNDROTPIVOTX;
			}
			if (source.regionMatches(true, position, "GENGETBACKGROUNDROTPIVOTY", 0, 25)
					&& !isIdentChar(charAtCurrentLine(position + 25))) {
				position = position + 25;
				return GENGETBACKGROUNDROTPIVOTY;
			}
			if (source.regionMatches(true, position, "GENSETPARALLAXLAYER", 0, 19)
					&& !isIdentChar(charAtCurrentLine(position + 19))) {
				position = position + 19;
				return GENSETPARALLAXLAYER;
			}
			if (source.regionMatches(true, position, "GENGETBACKGROUNDRED", 0, 19)
					&& !isIdentChar(charAtCurrentLine(position + 19))) {
				position = position + 19;
				return GENGETBACKGROUNDRED;
			}
			if (source.regionMatches(true, position, "GENGETBACKGROUNDGREEN", 0, 21)
					&& !isIdentChar(charAtCurrentLine(position + 21))) {
				position = position + 21;
				return GENGETBACKGROUNDGREEN;
			}
			if (source.regionMatches(true, position, "GENGETBACKGROUNDBLUE", 0, 20)
					&& !isIdentChar(charAtCurrentLine(position + 20))) {
				position = position + 20;
				return GENGETBACKGROUNDBLUE;
			}
			if (source.regionMatches(true, position, "GENGETBACKGROUNDALPHA", 0, 21)
					&& !isIdentChar(charAtCurrentLine(position + 21))) {
				position = position + 21;
				return GENGETBACKGROUNDALPHA;
			}
			if (source.regionMatches(true, position, "GENSETBACKGROUNDCOLOR", 0, 21)
					&& !isIdentChar(charAtCurrentLine(position + 21))) {
				position = position + 21;
				return GENSETBACKGROUNDCOLOR;
			}
			if (source.regionMatches(true, position, "GENSETBACKGROUNDRED", 0, 19)
					&& !isIdentChar(charAtCurrentLine(position + 19))) {
				position = position + 19;
				return GENSETBACKGROUNDRED;
			}
			if (source.regionMatches(true, position, "GENSETBACKGROUNDGREEN", 0, 21)
					&& !isIdentChar(charAtCurrentLine(position + 21))) {
				position = position + 21;
				return GENSETBACKGROUNDGREEN;
			}
			if (source.regionMatches(true, position, "GENSETBACKGROUNDBLUE", 0, 20)
					&& !isIdentChar(charAtCurrentLine(position + 20))) {
				position = position + 20;
				return GENSETBACKGROUNDBLUE;
			}
			if (source.regionMatches(true, position, "GENSETBACKGROUNDALPHA", 0, 21)
					&& !isIdentChar(charAtCurrentLine(position + 21))) {
				position = position + 21;
				return GENSETBACKGROUNDALPHA;
			}
			if (source.regionMatches(true, position, "GENGETBACKGROUNDTYPE", 0, 20)
					&& !isIdentChar(charAtCurrentLine(position + 20))) {
				position = position + 20;
				return GENGETBACKGROUNDTYPE;
			}
			if (source.regionMatches(true, position, "GENGETBACKGROUNDWIDTH", 0, 21)
					&& !isIdentChar(charAtCurrentLine(position + 21))) {
				position = position + 21;
				return GENGETBACKGROUNDWIDTH;
			}
			if (source.regionMatches(true, position, "GENGETBACKGROUNDHEIGHT", 0, 22)
					&& !isIdentChar(charAtCurrentLine(position + 22))) {
				position = position + 22;
				return GENGETBACKGROUNDHEIGHT;
			}
			if (source.regionMatches(true, position, "GENGETBACKGROUNDROTATION", 0, 24)
					&& !isIdentChar(charAtCurrentLine(position + 24))) {
				position = position + 24;
				return GENGETBACKGROUNDROTATION;
			}
			if (source.regionMatches(true, position, "GENSPINBACKGROUND", 0, 17)
					&& !isIdentChar(charAtCurrentLine(position + 17))) {
				position = position + 17;
				return GENSPINBACKGROUND;
			}
			if (source.regionMatches(true, position, "GENFADEBACKGROUND", 0, 17)
					&& !isIdentChar(charAtCurrentLine(position + 17))) {
				position = position + 17;
				return GENFADEBACKGROUND;
			}
			if (source.regionMatches(true, position, "GENZOOMBACKGROUND", 0, 17)
					&& !isIdentChar(charAtCurrentLine(position + 17))) {
				position = position + 17;
				return GENZOOMBACKGROUND;
			}
			if (source.regionMatches(true, position, "GENPANBACKGROUND", 0, 16)
					&& !isIdentChar(charAtCurrentLine(position + 16))) {
				position = position + 16;
				return GENPANBACKGROUND;
			}
			// Tested before GENROTATEBACKGROUND, so the "TO" form wins by position.
			if (source.regionMatches(true, position, "GENROTATEBACKGROUNDTO", 0, 21)
					&& !isIdentChar(charAtCurrentLine(position + 21))) {
				position = position + 21;
				return GENROTATEBACKGROUNDTO;
			}
			if (source.regionMatches(true, position, "GENROTATEBACKGROUND", 0, 19)
					&& !isIdentChar(charAtCurrentLine(position + 19))) {
				position = position + 19;
				return GENROTATEBACKGROUND;
			}
			if (source.regionMatches(true, position, "GENSETBACKGROUNDVISIBLE", 0, 23)
					&& !isIdentChar(charAtCurrentLine(position + 23))) {
				position = position + 23;
				return GENSETBACKGROUNDVISIBLE;
			}
			if (source.regionMatches(true, position, "GENSETBACKGROUNDTIMERA", 0, 22)
					&& !isIdentChar(charAtCurrentLine(position + 22))) {
				position = position + 22;
				return GENSETBACKGROUNDTIMERA;
			}
			// The MS, FADE and GROW forms of this timer follow and extend it.
			if (source.regionMatches(true, position, "GENGETBACKGROUNDTIMERA", 0, 22)
					&& !isIdentChar(charAtCurrentLine(position + 22))) {
				position = position + 22;
				return GENGETBACKGROUNDTIMERA;
			}
			if (source.regionMatches(true, position, "GENGETBACKGROUNDTIMERAMS", 0, 24)
					&& !isIdentChar(charAtCurrentLine(position + 24))) {
				position = position + 24;
				return GENGETBACKGROUNDTIMERAMS;
			}
			if (source.regionMatches(true, position, "GENGETBACKGROUNDTIMERAFADE", 0, 26)
					&& !isIdentChar(charAtCurrentLine(position + 26))) {
				position = position + 26;
				return GENGETBACKGROUNDTIMERAFADE;
			}
			if (source.regionMatches(true, position, "GENGETBACKGROUNDTIMERAGROW", 0, 26)
					&& !isIdentChar(charAtCurrentLine(position + 26))) {
				position = position + 26;
				return GENGETBACKGROUNDTIMERAGROW;
			}
			if (source.regionMatches(true, position, "GENSETBACKGROUNDTIMERB", 0, 22)
					&& !isIdentChar(charAtCurrentLine(position + 22))) {
				position = position + 22;
				return GENSETBACKGROUNDTIMERB;
			}
			if (source.regionMatches(true, position, "GENGETBACKGROUNDTIMERB", 0, 22)
					&& !isIdentChar(charAtCurrentLine(position + 22))) {
				position = position + 22;
				return GENGETBACKGROUNDTIMERB;
			}
			if (source.regionMatches(true, position, "GENGETBACKGROUNDTIMERBMS", 0, 24)
					&& !isIdentChar(charAtCurrentLine(position + 24))) {
				position = position + 24;
				return GENGETBACKGROUNDTIMERBMS;
			}
			if (source.regionMatches(true, position, "GENGETBACKGROUNDTIMERBFADE", 0, 26)
					&& !isIdentChar(charAtCurrentLine(position + 26))) {
				position = position + 26;
				return GENGETBACKGROUNDTIMERBFADE;
			}
			if (source.regionMatches(true, position, "GENGETBACKGROUNDTIMERBGROW", 0, 26)
					&& !isIdentChar(charAtCurrentLine(position + 26))) {
				position = position + 26;
				return GENGETBACKGROUNDTIMERBGROW;
			}
		}
		// Reached for every word not matched above, including ones starting with "GEN". None of
		// the keywords from here on begin with "GEN", though.
		if (source.regionMatches(true, position, "GRAPHICS", 0, 8)
				&& !isIdentChar(charAtCurrentLine(position + 8))) {
			position = position + 8;
			return GRAPHICS;
		}
		if (source.regionMatches(true, position, "GRAPHAREA", 0, 9)
				&& !isIdentChar(charAtCurrentLine(position + 9))) {
			position = position + 9;
			return GRAPHAREA;
		}
		// GETGRAPHAREA is tested outside the GET group. It would still be found after that group,
		// because the group falls through when nothing inside it matches.
		if (source.regionMatches(true, position, "GETGRAPHAREA", 0, 12)
				&& !isIdentChar(charAtCurrentLine(position + 12))) {
			position = position + 12;
			return GETGRAPHAREA;
		}
		if (source.regionMatches(true, position, "GRID", 0, 4)
				&& !isIdentChar(charAtCurrentLine(position + 4))) {
			position = position + 4;
			return GRID;
		}
		if (source.regionMatches(true, position, "GRAPHXY", 0, 7)
				&& !isIdentChar(charAtCurrentLine(position + 7))) {
			position = position + 7;
			return GRAPHXY;
		}
		if (source.regionMatches(true, position, "GPS", 0, 3)
				&& !isIdentChar(charAtCurrentLine(position + 3))) {
			position = position + 3;
			return GPS;
		}
		if (source.regionMatches(true, position, "GLOBAL", 0, 6)
				&& !isIdentChar(charAtCurrentLine(position + 6))) {
			position = position + 6;
			return GLOBAL;
		}
		// Gate for the GET group, so only text starting with "GET" runs these compares.
		if (source.regionMatches(true, position, "GET", 0, 3)) {
			// Bare GET is tested first. GETPIXEL and the rest reach their own tests only because
			// the boundary check rejects the character at position + 3.
			if (source.regionMatches(true, position, "GET", 0, 3)
					&& !isIdentChar(charAtCurrentLine(position + 3))) {
				position = position + 3;
				return GET;
			}
			// GETPIXELRGBA shares these eight characters and is tested two steps later.
			if (source.regionMatches(true, position, "GETPIXEL", 0, 8)
					&& !isIdentChar(charAtCurrentLine(position + 8))) {
				position = position + 8;
				return GETPIXEL;
			}
			// GETBITMAPPIXELRGBA shares these 14 characters and is tested two steps later.
			if (source.regionMatches(true, position, "GETBITMAPPIXEL", 0, 14)
					&& !isIdentChar(charAtCurrentLine(position + 14))) {
				position = position + 14;
				return GETBITMAPPIXEL;
			}
			if (source.regionMatches(true, position, "GETPIXELRGBA", 0, 12)
					&& !isIdentChar(charAtCurrentLine(position + 12))) {
				position = position + 12;
				return GETPIXELRGBA;
			}
			if (source.regionMatches(true, position, "GETBITMAPPIXELRGBA", 0, 18)
					&& !isIdentChar(charAtCurrentLine(position + 18))) {
				position = position + 18;
				return GETBITMAPPIXELRGBA;
			}
			if (source.regionMatches(true, position, "GETDIM", 0, 6)
					&& !isIdentChar(charAtCurrentLine(position + 6))) {
				position = position + 6;
				return GETDIM;
			}
			if (source.regionMatches(true, position, "GETFREEMEM", 0, 10)
					&& !isIdentChar(charAtCurrentLine(position + 10))) {
				position = position + 10;
				return GETFREEMEM;
			}
			if (source.regionMatches(true, position, "GETSENSORS", 0, 10)
					&& !isIdentChar(charAtCurrentLine(position + 10))) {
				position = position + 10;
				return GETSENSORS;
			}
			if (source.regionMatches(true, position, "GETACCELEROMETER", 0, 16)
					&& !isIdentChar(charAtCurrentLine(position + 16))) {
				position = position + 16;
				return GETACCELEROMETER;
			}
			if (source.regionMatches(true, position, "GETGYROSCOPE", 0, 12)
					&& !isIdentChar(charAtCurrentLine(position + 12))) {
				position = position + 12;
				return GETGYROSCOPE;
			}
			if (source.regionMatches(true, position, "GETLIGHT", 0, 8)
					&& !isIdentChar(charAtCurrentLine(position + 8))) {
				position = position + 8;
				return GETLIGHT;
			}
			if (source.regionMatches(true, position, "GETMAGNETICFIELD", 0, 16)
					&& !isIdentChar(charAtCurrentLine(position + 16))) {
				position = position + 16;
				return GETMAGNETICFIELD;
			}
			if (source.regionMatches(true, position, "GETORIENTATION", 0, 14)
					&& !isIdentChar(charAtCurrentLine(position + 14))) {
				position = position + 14;
				return GETORIENTATION;
			}
			if (source.regionMatches(true, position, "GETPRESSURE", 0, 11)
					&& !isIdentChar(charAtCurrentLine(position + 11))) {
				position = position + 11;
				return GETPRESSURE;
			}
			if (source.regionMatches(true, position, "GETPROXIMITY", 0, 12)
					&& !isIdentChar(charAtCurrentLine(position + 12))) {
				position = position + 12;
				return GETPROXIMITY;
			}
			if (source.regionMatches(true, position, "GETTEMPERATURE", 0, 14)
					&& !isIdentChar(charAtCurrentLine(position + 14))) {
				position = position + 14;
				return GETTEMPERATURE;
			}
			// As with GENGETTEXT$, the '$' ends the keyword, so no boundary test follows. The
			// advance of 15 is 14 letters plus the '$'.
			if (source.regionMatches(true, position, "GETGPSPROVIDER$", 0, 15)) {
				position = position + 15;
				return GETGPSPROVIDER;
			}
			if (source.regionMatches(true, position, "GETGPSACCURACY", 0, 14)
					&& !isIdentChar(charAtCurrentLine(position + 14))) {
				position = position + 14;
				return GETGPSACCURACY;
			}
			if (source.regionMatches(true, position, "GETGPSSTATUS", 0, 12)
					&& !isIdentChar(charAtCurrentLine(position + 12))) {
				position = position + 12;
				return GETGPSSTATUS;
			}
			if (source.regionMatches(true, position, "GETGPSTIME", 0, 10)
					&& !isIdentChar(charAtCurrentLine(position + 10))) {
				position = position + 10;
				return GETGPSTIME;
			}
			if (source.regionMatches(true, position, "GETALTITUDE", 0, 11)
					&& !isIdentChar(charAtCurrentLine(position + 11))) {
				position = position + 11;
				return GETALTITUDE;
			}
			if (source.regionMatches(true, position, "GETBEARING", 0, 10)
					&& !isIdentChar(charAtCurrentLine(position + 10))) {
				position = position + 10;
				return GETBEARING;
			}
			if (source.regionMatches(true, position, "GETLATITUDE", 0, 11)
					&& !isIdentChar(charAtCurrentLine(position + 11))) {
				position = position + 11;
				return GETLATITUDE;
			}
			if (source.regionMatches(true, position, "GETLONGITUDE", 0, 12)
					&& !isIdentChar(charAtCurrentLine(position + 12))) {
				position = position + 12;
				return GETLONGITUDE;
			}
			if (source.regionMatches(true, position, "GETSPEED", 0, 8)
					&& !isIdentChar(charAtCurrentLine(position + 8))) {
				position = position + 8;
				return GETSPEED;
			}
			if (source.regionMatches(true, position, "GETAUDIODURATION", 0, 16)
					&& !isIdentChar(charAtCurrentLine(position + 16))) {
				position = position + 16;
				return GETAUDIODURATION;
			}
			if (source.regionMatches(true, position, "GETAUDIOPOSITION", 0, 16)
					&& !isIdentChar(charAtCurrentLine(position + 16))) {
				position = position + 16;
				return GETAUDIOPOSITION;
			}
			if (source.regionMatches(true, position, "GETVIDEODURATION", 0, 16)
					&& !isIdentChar(charAtCurrentLine(position + 16))) {
				position = position + 16;
				return GETVIDEODURATION;
			}
			if (source.regionMatches(true, position, "GETVIDEOPOSITION", 0, 16)
					&& !isIdentChar(charAtCurrentLine(position + 16))) {
				position = position + 16;
				return GETVIDEOPOSITION;
			}
			if (source.regionMatches(true, position, "GETBITMAPWIDTH", 0, 14)
					&& !isIdentChar(charAtCurrentLine(position + 14))) {
				position = position + 14;
				return GETBITMAPWIDTH;
			}
			if (source.regionMatches(true, position, "GETBITMAPHEIGHT", 0, 15)
					&& !isIdentChar(charAtCurrentLine(position + 15))) {
				position = position + 15;
				return GETBITMAPHEIGHT;
			}
			if (source.regionMatches(true, position, "GETTEXTWIDTH", 0, 12)
					&& !isIdentChar(charAtCurrentLine(position + 12))) {
				position = position + 12;
				return GETTEXTWIDTH;
			}
			if (source.regionMatches(true, position, "GETTEXTHEIGHT", 0, 13)
					&& !isIdentChar(charAtCurrentLine(position + 13))) {
				position = position + 13;
				return GETTEXTHEIGHT;
			}
			// The '$' closes the keyword. The advance of 13 is 12 letters plus the '$'.
			if (source.regionMatches(true, position, "GETCLIPBOARD$", 0, 13)) {
				position = position + 13;
				return GETCLIPBOARD;
			}
			if (source.regionMatches(true, position, "GETBATTERYSTATUS", 0, 16)
					&& !isIdentChar(charAtCurrentLine(position + 16))) {
				position = position + 16;
				return GETBATTERYSTATUS;
			}
			if (source.regionMatches(true, position, "GETBATTERYLEVEL", 0, 15)
					&& !isIdentChar(charAtCurrentLine(position + 15))) {
				position = position + 15;
				return GETBATTERYLEVEL;
			}
			if (source.regionMatches(true, position, "GETBATTERYSCALE", 0, 15)
					&& !isIdentChar(charAtCurrentLine(position + 15))) {
				position = position + 15;
				return GETBATTERYSCALE;
			}
			if (source.regionMatches(true, position, "GETBATTERYTEMP", 0, 14)
					&& !isIdentChar(charAtCurrentLine(position + 14))) {
				position = position + 14;
				return GETBATTERYTEMP;
			}
			if (source.regionMatches(true, position, "GETBATTERYVOLTS", 0, 15)
					&& !isIdentChar(charAtCurrentLine(position + 15))) {
				position = position + 15;
				return GETBATTERYVOLTS;
			}
			if (source.regionMatches(true, position, "GETFILETIME", 0, 11)
					&& !isIdentChar(charAtCurrentLine(position + 11))) {
				position = position + 11;
				return GETFILETIME;
			}
			if (source.regionMatches(true, position, "GETFILESIZE", 0, 11)
					&& !isIdentChar(charAtCurrentLine(position + 11))) {
				position = position + 11;
				return GETFILESIZE;
			}
			if (source.regionMatches(true, position, "GETSIZE", 0, 7)
					&& !isIdentChar(charAtCurrentLine(position + 7))) {
				position = position + 7;
				return GETSIZE;
			}
			if (source.regionMatches(true, position, "GETTYPE", 0, 7)
					&& !isIdentChar(charAtCurrentLine(position + 7))) {
				position = position + 7;
				return GETTYPE;
			}
			if (source.regionMatches(true, position, "GETOBJTYPE", 0, 10)
					&& !isIdentChar(charAtCurrentLine(position + 10))) {
				position = position + 10;
				return GETOBJTYPE;
			}
		}
		// Position is left unchanged, so the caller can try something else from the same offset.
		// Any text that doesn't begin with one of the keywords above ends here.
		return NO_MATCH;
	}

    /**
     * Adapter that shows file names with every row forced to one fixed look. It is a non-static
     * inner class, so it needs an enclosing Run instance, whose getSystemService supplies the
     * inflater. The lint suppression covers the inflate call with a null parent in getView.
     */
    @SuppressLint("InflateParams")
    final class FileListAdapter extends ArrayAdapter<String> {
        /**
         * This is the same array handed to the superclass. getView indexes it directly instead of
         * calling getItem, so every position the list asks for must lie within its length.
         */
        private String[] items ;

		/**
		 * The resource and textViewResourceId values go only to ArrayAdapter, and getView ignores
		 * both in favour of listrowfile and tvFileName. They still shape drop-down rows, because
		 * getDropDownView is not overridden.
		 */
		public FileListAdapter(Context context, int resource,
                int textViewResourceId, String[] objects) {
            super(context, resource, textViewResourceId, objects);
            items = objects;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Every row built here comes from listrowfile, so a recycled row has the same
            // structure and the lookup below works on both paths.
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // With a null parent, the LayoutParams declared on the layout's root are dropped
                // and the list supplies default ones. This is the warning the class-level
                // annotation silences.
                view = vi.inflate(R.layout.listrowfile, null);
            }
            // listrowfile must contain tvFileName. Otherwise findViewById returns null and the
            // next line throws.
            TextView tView = (TextView) view.findViewById(R.id.tvFileName);
            tView.setText(items[position]);
            // These properties are applied on every call, not only on fresh inflation, so recycled
            // rows always look the same. The float overload reads 0x14 = 20 as scaled pixels (sp).
            tView.setTextSize(0x14);
            // 0x11 is Gravity.CENTER, that is CENTER_HORIZONTAL (0x01) | CENTER_VERTICAL (0x10).
            tView.setGravity(0x11);
            // ARGB: alpha 0xff (opaque), red 0x00, green 0xff, blue 0x00, giving fully opaque
            // green.
            tView.setTextColor(0xff00ff00);
            return view;
        }
    }
}
