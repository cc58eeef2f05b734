package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.os.Handler;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import com.velritix.basiccore.engine.GameEngine;
import com.velritix.basiccore.engine.Layer;
import com.velritix.basiccore.sprite.Sprite;
import com.velritix.basiccore.engine.objects.SceneObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * Activity that runs the BASIC interpreter; most interpreter state is static, so it is shared by
 * every instance and outlives any one of them.
 */
public class Run extends Activity implements
	SensorEventListener,
	LocationListener,
	TextToSpeech.OnInitListener, View.OnClickListener
{
    private static PowerManager.WakeLock wakeLock;
    private static String sourceText;
    static boolean running = false;
    private static String currentPath;
    private static String savedText;
    private static RuntimeSlot[] runtimeSlots;
    private static RuntimeHandle[] runtimeHandles;

    public static Random random;
    static BasicValue lastObject = null;
    static ValueStore variableStore = null;
    static ArrayValue inputTarget = null;

    /**
     * Nesting depth of BASIC subs that callSub is running at the moment; it goes up before the
     * nested executeSteps and down after it returns.
     */
    private static int callDepth = 0;

    private static int  lineIndex = 0;

    private static int  position = 0;

    private static int  currentToken = 0;
    private static boolean breakRequested = false;

    /**
     * errorCode, errorColumn and errorMessage change together, and only through setErrorCode, so
     * the first error is kept until it is cleared with 0.
     */
    static int errorCode = 0;
    static int errorColumn = -1;
    static String errorMessage = null;

    private static boolean echoEnabled   = true;

    static ArrayValue pendingInput = null;

    private boolean paused = false;
    private static boolean gestureArmed = false;
    private static boolean gestureActive = false;
    private static ArrayValue firstArgument = null;
    private static ArrayValue assignVar = null;

    /**
     * Style applied by TextListAdapter each time a row is bound, so a change affects only rows
     * drawn after it.
     */
    private static float textSize = 18.0F;
    private static Typeface textTypeface = Typeface.DEFAULT;
    private static int textGravity = Gravity.LEFT;
    private static final int DEFAULT_TEXT_COLOR = Color.argb(255, 255, 255, 255);
    private static boolean useRelativeScale = false;

    private static boolean dialogCancelled = false;

    static boolean browserActive = false;
    private static boolean cameraBusy = false;

    static String dialogMessage = null;
    static boolean busy = false;
    static String inputText = null;

    /**
     * Queue of recent touches, capped at 100 with the oldest dropped; every access to its contents
     * is synchronized on the list itself.
     */
    private static final ArrayList<Bounds> touchEvents = new ArrayList<Bounds>();
    private static ArrayRef dataBlock1 = null;
    private static ArrayValue arrayBackup = null;
    private static ArrayValue arrayScratch = null;

    private GameEngine gameEngine;

    private final Handler handler = new Handler();

    /**
     * One queued touch: kind holds the masked action, offsetY the pointer index or id, and
     * scaleX/scaleY the raw event coordinates.
     */
    final class Bounds {
        int kind;
        int offsetY;
        double scaleX;
        double scaleY;
        Bounds(int kind, int offsetY, double scaleX, double scaleY) { this.kind=kind; this.offsetY=offsetY; this.scaleX=scaleX; this.scaleY=scaleY; }
    }

    @SuppressLint("InflateParams")
    final class TextListAdapter extends ArrayAdapter<String> {
        private String[] items;

        public TextListAdapter(Context context, int textViewResourceId, int arg, String[] strings) {
            super(context, textViewResourceId, arg, strings);
            this.items = strings;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when there is one and inflates only when convertView is
            // null.
            if (convertView == null) {
                LayoutInflater inflater =
                        (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflates with no parent, which is why the InflateParams lint warning is
                // suppressed.
                convertView = inflater.inflate(R.layout.listrow, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tvListText);
            textView.setText(items[position]);
            textView.setTextSize(textSize);
            textView.setTypeface(textTypeface);
            textView.setGravity(textGravity);
            textView.setTextColor(textColor);
            return convertView;
        }
    }

    @SuppressLint("InflateParams")
    final class FileListAdapter extends ArrayAdapter<String> {
        private String[] items;
        public FileListAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
            super(context, resource, textViewResourceId, objects);
            this.items = objects;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater =
                        (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listrowfile, null);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.tvFileName);
            textView.setText(items[position]);
            textView.setTextSize(20);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.GREEN);
            return convertView;
        }
    }

        /**
         * When flag is false, marks end of statement (10001) and returns -2. Tokens 10000 and
         * 10293 go to parseAssignment. 10010, 10014 and 10020-10023 are errors returning -4. Any
         * other token rewinds to Q and runs as a full statement.
         */
        private int dispatchToken(boolean flag, int Q) {
            if (flag) {
                int token = currentToken;
                if (token != 10000) {
                    if (token == 10010 || token == 10014) {
                        setErrorCode(R.string.ERR_INVALIDTHENCMD, null);
                        return -4;
                    }
                    if (token != 10293) {
                        switch (token) {
                            case 1001:
                                return parseJumpTarget();
                            case 1002:
                            case 1004:
                            case 1005:
                                return parseAssignment();
                            case 1003: {
                                // A numeric name followed by '=' is an assignment, otherwise a jump target
                                int value = position;
                                position = value + 1;
                                charAtCurrentLine(value);
                                expectToken(1003);
                                if (currentToken == 61) {
                                    // Position and token are restored in both branches so that the
                                    // chosen parser reads the name again from its start.
                                    position = value;
                                    currentToken = token;
                                    return parseAssignment();
                                }
                                position = value;
                                currentToken = token;
                                return parseJumpTarget();
                            }
                            case 10020:
                            case 10021:
                            case 10022:
                            case 10023:
                                setErrorCode(R.string.ERR_INVALIDTHENCMD, null);
                                return -4;
                            default:
                                position = Q;
                                return executeStatement();
                        }
                    }
                }
                return parseAssignment();
            }
            currentToken = 10001;
            return -2;
        }

    /**
     * Reuses an existing array and reallocates it in place with the new dimensions; a type 1008
     * value is refused with ERR_ARRAYISSUB and null.
     */
    private static DoubleArray getOrCreateArray(int key, int[] dimensions) {
        DoubleArray value = (DoubleArray) variableStore.getValue(key);
        if (value != null) {
            if (value.type == 1008) {
                setErrorCode(R.string.ERR_ARRAYISSUB, null);
                return null;
            }
            value.allocate(dimensions);
        } else {
            value = new DoubleArray(false, dimensions);
            variableStore.putValue(key, value);
        }
        return value;
    }

    /**
     * A type 1010 value is reallocated in place; any other type other than 1008 is replaced under
     * the same key by a new array.
     */
    private static ObjectArray getOrCreateSizedArray(int key, int type, int[] dimensions)
    {
        BasicValue value = (ArrayBase) variableStore.getValue(key);
        if (value == null) {
            ObjectArray array = new ObjectArray(false, type, dimensions);
            variableStore.putValue(key, array);
            return array;
        } else if (value.type == 1008) {
            setErrorCode(R.string.ERR_ARRAYISSUB, null);
            return null;
        } else if (value.type == 1010 ) {
            ObjectArray array = (ObjectArray) value;
            array.allocate(dimensions);
            return array;
        } else {
            ObjectArray array = new ObjectArray(false, type, dimensions);
            variableStore.putValue(key, array);
            return array;
        }
    }

    private static ObjectArray newSingleValueArray(int type, Object element) {
    	ObjectArray arr = new ObjectArray(true, type);
    	// The array's single element lives at index 0.
    	arr.values[0] = element;
    	return arr;
    }

// CALL A BASIC SUB

    private ExecState parseCallArguments(ArrayRef ref) {
        // Walks the sub's parameter chain, one argument per node. Surplus arguments raise
        // ERR_SUBTOOMANYPARAMS and unused nodes raise ERR_SUBNOTENOUGHPARAMS. Every failure
        // returns null with errorCode set.
        ChainNode param = ref.chars;
        ExecState table = null;

        try {
            table = variableStore.newTable();
        } catch (OutOfMemoryError E) {
            setErrorCode(R.string.ERR_OUTOFMEMORY, null);
            return null;
        }

        // An optional 1026 token may come before the argument list.
        if (currentToken == 1026) {
            expectToken(1026);
        }

        // Stops at ')' (41), at end of statement, or once an error has stopped the program.
        while (currentToken != 41 && currentToken != 10001 && isStopped() == false) {
            if (param == null) {
                setErrorCode(R.string.ERR_SUBTOOMANYPARAMS, null);
                return null;
            }

            // '&' (38) marks a by-reference argument; the next two tokens are the variable kind
            // and its key.
            if (currentToken == 38) {
            	expectToken(38);
                int type = currentToken;
                expectToken(type);
                int key = currentToken;
                expectToken(key);
                // Array elements (1004, 1005) cannot be passed by reference.
                if (type == 1004 || type == 1005) {
                    setErrorCode(R.string.ERR_SUBPARMARRAYELEMENT, null);
                    return null;
                }
                //ByRef var: use existing variable or create new if not already defined
                BasicValue value = variableStore.getValue(key);
                if (value == null) {
                    switch (type) {
                        case 1002: value = createStringVariable(key); break;
                        case 1003: value = createNumberVariable(key); break;
                        case 1006: value = getObjectByIndex_Typed_New(key); break;
                        case 1007: value = getBlockVar_Typed_New(key); break;
                        default: break;
                    }
                }
                if (value.type == param.type || (value.type == 1009 && param.type == 1003)) { //Allow objects to be passed for numeric parameters
                    table.setSlot(param.slot, value);
                }
                else {
                    setErrorCode(R.string.ERR_SUBPARAMTYPEMISMATCH, null);
                    return null;
                }
            } else {
                // By-value arguments get a fresh value node, so the sub's writes to it do not
                // reach the caller.
                switch (param.type) {
                    case 1002: {
                        BasicValue value = new StringNode(false, readStringExpr());
                        table.setSlot(param.slot, value);
                        break;
                    }
                    case 1003:
                        if (isObjectCode(currentToken)) {
                            BasicValue value = getTypedObject(0);
                            table.setSlot(param.slot, value);
                        } else {
                            // If parsing failed only because the expression produced an object
                            // (1009), the error is cleared and that object is passed. lastObject
                            // is then consumed so it cannot be reused.
                            double R = parseOr();
                            if (errorCode == R.string.ERR_TYPEMISMATCHOBJECT) {
                                if (lastObject != null && lastObject.type == 1009) {
                                    setErrorCode(0, null);
                                    table.setSlot(param.slot, lastObject);
                                    lastObject = null;
                                }
                            } else if (isStopped() == false) {
                                BasicValue value = new NumberValue(false, R);
                                table.setSlot(param.slot, value);
                            }
                        }
                        break;
                    case 1004: {
                        ArrayBase value = readObjectOperand();
                        if (value != null && (value.type == 1004 || value.type == 1010)) {
                            table.setSlot(param.slot, value);
                        } else {
                            setErrorCode(R.string.ERR_TYPEMISMATCH, null);
                            return null;
                        }
                        break;
                    }
                    case 1005: {
                        StringArray value = parseExpression();
                        if (value != null) {
                            table.setSlot(param.slot, value);
                        } else {
                            return null;
                        }
                        break;
                    }
                    default:
                        setErrorCode(R.string.error_invalid_sub_param, null);
                        return null;
                }
            }

            // A comma is required between arguments unless ')' follows.
            if (currentToken != 41) {
                expectToken(44);
            }
            param = param.next;
        }

        if (param != null) {
            setErrorCode(R.string.ERR_SUBNOTENOUGHPARAMS, null);
            return null;
        }

        expectToken(41);
        if (isStopped()) {
            return null;
        }
        return table;
    }

    /**
     * Runs the sub synchronously through a nested executeSteps, then restores the caller's line,
     * position and token so parsing resumes right after the call.
     */
    private void callSub(ExecState params, int linenum, int subType) {
        int R = lineIndex;
        int S = position;
        int U = currentToken;
        variableStore.pushTable(params, -5, subType);
        seekLine(linenum);
        callDepth++;
        executeSteps();
        callDepth--;
        lineIndex = R;
        position = S;
        currentToken = U;
    }

    @SuppressLint("SimpleDateFormat")
    private static String formatDate(long D, String F) {
        String value = null;
        SimpleDateFormat Sup = null;

        // An invalid pattern returns "Invalid Format" instead of throwing; D is milliseconds since
        // the epoch.
        try {
            Sup = new SimpleDateFormat(F);
        } catch (IllegalArgumentException e) {
            return "Invalid Format";
        }

        value = Sup.format(new Date(D));
        if (value == null) return "Invalid Date";

        return value;
    }

    public static StringBuilder toBuilder(String input) {
        StringBuilder R = new StringBuilder(input);
        R = unescapeString(R);
        return R;
    }

    public static void requestBreak() {
        breakRequested = true;
    }

    /**
     * Closes the dialog, hands the number to a numeric target and the text to any other target,
     * then resumes the program if it is still running. With no pending target nothing is
     * delivered, but execution still resumes.
     */
    private void submitInput(double number, String text) {
        closeInputDialog();
        ArrayValue target = pendingInput;
        if (target != null) {
            if (target.isNumeric()) {
                setReturnValue(number);
            } else {
                deliverInput(text);
            }
        }
        if (running) {
            executeSteps();
        }
    }

    /**
     * Stores the flag; when it is set and the current token is end of statement (10001), that
     * token is consumed.
     */
    private static void setStepMode(boolean flag) {
        dialogCancelled = flag;
        if (flag && currentToken == 10001) {
            expectToken(10001);
        }
    }

    /**
     * Accepts only a digit or '.'.
     */
    private static boolean isIdentifierChar(char c) {
        return isDigit(c) || c == '.';
    }

    public static void setError(int code) {
        setErrorCode(code, null);
    }

    /**
     * A null filetex selects the unnamed engine. init runs before the clear colour (opaque black)
     * is set and before the effects listener is attached.
     */
    private void showView(int options, int graphicsfile, String filetex) {
        browserActive = false;
        useRelativeScale = false;
        if (filetex == null) {
            gameEngine = GameEngine.create(this, options, graphicsfile);
        } else {
            gameEngine = GameEngine.createNamed(this, filetex, options, graphicsfile);
        }
        gameEngine.init();
        gameEngine.setClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        gameEngine.effects = eventListener;
        cameraBusy = true;
    }

    /**
     * The first nonzero error wins, and later codes are ignored until code 0 clears it. For
     * example, codes 5 then 7 leave 5. Clearing also resets the column to -1 and the message to
     * null.
     */
    public static void setErrorCode(int code, String msg) {
        if (errorCode == 0 || code == 0) {
            errorCode = code;
            if (code == 0) {
                errorColumn = -1;
                errorMessage = null;
            } else {
                errorColumn = lineIndex;
                errorMessage = msg;
            }
        }
    }

    /**
     * Writes only when both targets are set; each is cleared after its write so a later touch
     * cannot write it again.
     */
    private static void completePendingTargets(final int first, final int second) {
        if (firstArgument == null || assignVar == null) return;
        firstArgument.setCurrentDouble((double) first);
        firstArgument = null;
        assignVar.setCurrentDouble((double) second);
        assignVar = null;
    }

    /**
     * The dialog state is stored before showDialog(1) is requested.
     */
    private void showInputDialog(ArrayValue target, String message, boolean dialogCallFlag, final String defaultValue) {
        dialogMessage = message;
        busy = dialogCallFlag;
        inputText = defaultValue;
        inputTarget = target;
        showDialog(1);
    }

    /**
     * If the second target is missing, the first has already been written and cleared even though
     * false is returned.
     */
    private static boolean fillPendingStrings(String first, String second) {
        if (arrayBackup == null) return false;
        arrayBackup.setCurrentString(first);
        arrayBackup = null;
        if (arrayScratch == null) return false;
        arrayScratch.setCurrentString(second);
        arrayScratch = null;
        return true;
    }

    /**
     * Conditions are checked before posting and again when the task runs, because the program may
     * stop in between.
     */
    private boolean resumeWithArgs(final int action, final int pointer, final double x, final double y) {
        if (dataBlock1 == null || variableStore == null || running != true) return false;

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dataBlock1 == null || variableStore == null || running != true) return;

                ExecState table = null;
                try {
                    table = variableStore.newTable();
                } catch (OutOfMemoryError E) {
                    Run.setError(R.string.ERR_OUTOFMEMORY);
                    return;
                }

                // The handler sub must take exactly four numeric parameters (action, pointer, x,
                // y); any other shape drops the event without an error.
                ChainNode param = dataBlock1.chars;
                if (param == null || param.type != 1003) return;
                table.setSlot(param.slot, new NumberValue(false, (double) action));
                param = param.next;
                if (param == null || param.type != 1003) return;
                table.setSlot(param.slot, new NumberValue(false, (double) pointer));
                param = param.next;
                if (param == null || param.type != 1003) return;
                table.setSlot(param.slot, new NumberValue(false, x));
                param = param.next;
                if (param == null || param.type != 1003) return;
                table.setSlot(param.slot, new NumberValue(false, y));
                if (param.next != null) return;
                Run.this.callSub(table, dataBlock1.index, 1003);
                takeLastObject();
                // An error from the handler stops the program and reports it; otherwise the
                // display is refreshed.
                if (isStopped()) {
                    Run.this.insertSourceLine(Run.errorCode, Run.errorColumn, Run.errorMessage);
                    Run.this.stopProgram();
                } else {
                    Run.refreshDisplay();
                }
            }
        });
        return true;
    }

        /**
         * Every touch is queued and forwarded to the BASIC touch handler. The queue then drives
         * either a pending wait for a first-pointer down or a pending read of one touch.
         */
        private boolean handleTouch(MotionEvent event) {
        boolean R = false;
        if (running != true) return false;

        int action = event.getActionMasked();
        Bounds O;

        int count = event.getPointerCount();

        // With a single pointer the action index is used as the pointer number; with several
        // pointers each pointer's id is used.
        if (count < 2) {
            try {
                int idx = event.getActionIndex();
                O = new Bounds(action, idx, event.getX(idx), event.getY(idx));

                synchronized (touchEvents) {
                	touchEvents.add(O);
                    while (touchEvents.size() > 100) {
                    	touchEvents.remove(0);
                    }
                }
            } catch (Exception N) {
                return false;
            }
            R |= resumeWithArgs(O.kind, O.offsetY, applyScale(O.scaleX), unscaleDouble(O.scaleY));
        } else {
            for (int i = 0; i < count; i++) {
                try {
                    int id = event.getPointerId(i);
                    O = new Bounds(action, id, event.getX(i), event.getY(i));
                    synchronized (touchEvents) {
                    	touchEvents.add(O);
                        while (touchEvents.size() > 100) {
                        	touchEvents.remove(0);
                        }
                    }
                } catch (Exception N) {
                    return R;
                }
                R |= resumeWithArgs(O.kind, O.offsetY, applyScale(O.scaleX), unscaleDouble(O.scaleY));
            }
        }

        if (touchEvents.size() <= 0) return R;

        // Drains the queue, discarding entries, until a first-pointer ACTION_DOWN is found.
        if (gestureArmed == true) {
            while (touchEvents.size() > 0) {
                try {
                    synchronized (touchEvents) {
                    	O = touchEvents.remove(0);
                    }
                } catch (Exception N) {
                    return R;
                }
                if (O != null
                        && O.kind == MotionEvent.ACTION_DOWN
                        && O.offsetY == 0
                    ) {
                    cancelDelayTimer();
                    gestureArmed = false;
                    setViewport(O.scaleX, O.scaleY);
                    if (running) {
                        scheduleScroll();
                    }
                    return true;
                }
            }
        }

        // Takes the oldest queued touch and writes its action and pointer into the pending
        // targets.
        if (gestureActive == true) {
            cancelDelayTimer();
            gestureActive = false;
            try {
                synchronized (touchEvents) {
                	O = touchEvents.remove(0);
                    if (O != null) {
                    	completePendingTargets(O.kind, O.offsetY);
                        setViewport(O.scaleX, O.scaleY);
                    }
                }
            } catch (Exception N) {
                return R;
            }
            if (running) {
                scheduleScroll();
            }
            return true;
        }

        return R;
    }

    /**
     * Each post method queues its task only when a graphics view exists, the arguments are
     * non-null, a variable store exists and the program is running. It returns whether a task was
     * posted.
     */
    static boolean postSceneObjectEvent(Run run, SceneObject object, ArrayRef ref, int index) {
        if (run.hasGraphicsView() && object != null && ref != null && variableStore != null && running) {
            run.handler.post(new SceneObjectEventTask(run, object, ref, index));
            return true;
        }
        return false;
    }

    static boolean postSpriteTouch(Run run, Sprite sprite, int action, int pointer, double x, double y) {
        // A sprite touch also needs the sprite's touchHandler to be set.
        if (run.hasGraphicsView() && sprite != null && sprite.touchHandler != null && variableStore != null && running) {
            run.handler.post(new SpriteTouchTask(run, sprite, action, pointer, x, y));
            return true;
        }
        return false;
    }

    static boolean postSpriteEvent(Run run, Sprite sprite, int index, ArrayRef ref) {
        if (run.hasGraphicsView() && sprite != null && ref != null && variableStore != null && running) {
            run.handler.post(new SpriteEventTask(run, sprite, ref, index));
            return true;
        }
        return false;
    }

    static boolean postSpriteCollision(Run run, Sprite first, Sprite second, ArrayRef ref) {
        if (run.hasGraphicsView() && first != null && second != null && ref != null && variableStore != null && running) {
            run.handler.post(new SpriteCollisionTask(run, first, second, ref));
            return true;
        }
        return false;
    }

    static boolean postSpriteCallback(Run run, Sprite sprite, ArrayRef ref) {
        if (run.hasGraphicsView() && sprite != null && ref != null && variableStore != null && running) {
            run.handler.post(new SpriteCallbackTask(run, sprite, ref));
            return true;
        }
        return false;
    }

    static boolean postSpriteIndexedEvent(Run run, Sprite sprite, ArrayRef ref, int index) {
        if (run.hasGraphicsView() && sprite != null && ref != null && variableStore != null && running) {
            run.handler.post(new SpriteIndexedEventTask(run, sprite, ref, index));
            return true;
        }
        return false;
    }

    static boolean postLayerEvent(Run run, Layer layer, ArrayRef ref, int index) {
        if (run.hasGraphicsView() && layer != null && ref != null && variableStore != null && running) {
            run.handler.post(new LayerEventTask(run, layer, ref, index));
            return true;
        }
        return false;
    }

    /**
     * Reads the kind and key tokens and resolves the variable into target. With allocateFlag,
     * missing scalars and objects are created; otherwise ERR_NOSUCHVARIABLE reports the name.
     * Returns false with errorCode set on failure.
     */
    private boolean prepareVariable(ArrayValue target, boolean allocateFlag) {
        if(target == null) {
            setErrorCode(R.string.error_out_of_memory_variable, null);
            return false;
        }
        // Clears state left from earlier use of the target.
        target.reset();
        int kind = currentToken;
        expectToken(currentToken);
        int key = currentToken;
        expectToken(currentToken);
        target.setValue(variableStore.getValue(key));
        switch (kind) {
            case 1002:
            case 1003:
                if (target.value == null) {
                    if (!allocateFlag) {
                        setErrorCode(R.string.ERR_NOSUCHVARIABLE, variableStore.describeVariable(key, lineIndex));
                        return false;
                    }
                    target.setValue(kind == 1003 ? createNumberVariable(key) : createStringVariable(key));
                } else if (target.value.type != kind && (target.value.type != 1009 || kind != 1003)) {
                    setErrorCode(R.string.ERR_TYPEMISMATCH, null);
                    return false;
                }
                // Creation returning null is reported as out of memory.
                if (target.value == null) {
                    setErrorCode(R.string.error_out_of_memory_variable, null);
                    return false;
                }
                break;
            case 1004:
            case 1005:
                if (target.value != null) {
                    // An array-typed target is complete as it stands and takes no subscripts.
                    if (target.isArrayType()) {
                        return true;
                    }
                    if (target.value.type == kind
                        || (target.value.type == 1010 && kind == 1004)) return parseArraySubscripts(target);

                    setErrorCode(R.string.ERR_TYPEMISMATCH, null);
                    return false;
                }
                setErrorCode(R.string.ERR_NOSUCHVARIABLE, variableStore.describeVariable(key, lineIndex));
                return false;
            case 1006:
            case 1007:
                if (target.value == null) {
                    if (allocateFlag) {
                        target.setValue(kind == 1006 ? getObjectByIndex_Typed_New(key) : getBlockVar_Typed_New(key));
                    } else {
                        setErrorCode(R.string.ERR_NOSUCHVARIABLE, variableStore.describeVariable(key, lineIndex));
                        return false;
                    }
                } else if (target.isArrayType()) {
                    return true;
                } else if ((kind == 1006 && (target.value.type == 1004 || target.value.type == 1010)) || (kind == 1007 && target.value.type == 1005)) {
                } else {
                    setErrorCode(R.string.ERR_TYPEMISMATCH, null);
                    return false;
                }
                target.dirty = true;
                // A following 1026 token introduces a slice of the array.
                if (currentToken == 1026) {
                    expectToken(1026);
                    return parseArraySlice(target);
                }
                break;
            case 1008:
                setErrorCode(R.string.ERR_SYNTAXUNEXPECTEDSUB, null);
                return false;
            case 1009:
                setErrorCode(R.string.ERR_TYPEMISMATCHOBJECT, null);
                return false;
            case 20000:
                setErrorCode(R.string.ERR_INVALIDVARIABLEe, null);
                return false;
            case 20001:
                setErrorCode(R.string.ERR_INVALIDVARIABLEpi, null);
                return false;
            default:
                // Kinds below 1000 are single-character tokens, reported as unexpected syntax;
                // higher kinds are reported as unexpected keywords.
                if (kind < 1000) {
                    setErrorCode(R.string.ERR_SYNTAXUNEXPECTED, null);
                } else {
                    setErrorCode(R.string.ERR_SYNTAXUNEXPECTEDKEYWORD, null);
                }
                return false;
        }
        return true;
    }

}
