package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import com.velritix.basiccore.engine.GameEngine;
import com.velritix.basiccore.engine.Sprite2;
import com.velritix.basiccore.sprite.Sprite;
import java.util.Random;

/**
 * Activity that runs the interpreter and implements the sensor, location, speech and click
 * listeners. Its statement parsers return -2 to go on with the next command and -4 on failure, and
 * they report failures through setErrorCode.
 */
public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener,
        View.OnClickListener {
    public static Random random;
    private static String sourceText;
    private static SocketConnection[] keywordTable;
    /**
     * variableStore and running are static and are read again inside posted Runnables, which may
     * run after a program has stopped.
     */
    static ValueStore variableStore = null;
    private static int currentToken = 0;
    static int errorCode = 0;
    static int errorColumn = -1;
    static String errorMessage = null;
    static boolean running = false;
    private static float textSize = 18.0F;
    private static int textGravity = 3;
    private static ArrayRef dataBlock1 = null;    // Handler subroutine taking four numeric parameters
    static ArrayRef dataBlock2 = null;            // Handler subroutine taking no parameters
    static ArrayRef dataBlock3 = null;            // Handler subroutine taking no parameters
    static ArrayRef bottomPanel = null;           // Handler subroutine taking two numeric parameters
    private static ArrayRef dataBlock5 = null;    // Handler subroutine taking no parameters, called from the handler thread
    private GameEngine gameEngine;
    private boolean bluetoothAvailable = false;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the activity.
     */
    private final Handler handler = new Handler();

    @SuppressLint("InflateParams")
    final class FileListAdapter extends ArrayAdapter<String> {
        /**
         * Indexed by position in getView, so positions must stay within this array.
         */
        private String[] items;

        public FileListAdapter(Context context, int resource, int textViewResourceId, String[] items) {
            super(context, resource, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // A recycled row is reused, and a new one is inflated only when the list supplies
            // none.
            if (row == null) {
                // Inflated without a parent view, which is why InflateParams is suppressed on the
                // class.
                row = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.listrowfile, null);
            }

            // Text, size, gravity and colour are set on every call because a recycled row may come
            // from any earlier position.
            TextView nameView;
            (nameView = (TextView) row.findViewById(R.id.tvFileName)).setText(items[position]);
            nameView.setTextSize(20.0F);
            // 17 is Gravity.CENTER, so file names are centred in the row.
            nameView.setGravity(17);
            nameView.setTextColor(Color.GREEN);
            return row;
        }
    }

    private double getAlpha3() {
        expectToken(20261); // Consume the sub-expression identifier
        expectToken('(');
        ValueNode node = this.getTypedObject(18); // Get object value
        expectToken(')');
        // The closing parenthesis is consumed before the stopped check so the token position stays
        // in step. When stopped, the node is not read and 0 is returned.
        return isStopped() ? 0.0D : ((Sprite) node.object).getAlpha();
    }  // END getAlpha3

    /**
     * @return 1 minus the alpha value of a sprite.
     */
    private double getInverseAlpha3() {
        expectToken(20262); // Consume the sub-expression identifier
        expectToken('(');
        ValueNode node = this.getTypedObject(18); // Get object value
        expectToken(')');
        // Returns the complement of the alpha: an alpha of 0.25 gives 0.75, and an alpha of 1
        // gives 0.
        return isStopped() ? 0.0D : 1.0F - ((Sprite) node.object).getAlpha();
    }  // END getInverseAlpha3

    /**
     * @return 1 if the sprite is visible, 0 otherwise.
     */
    private double getVisibleFlag() {
        expectToken(20263); // Consume the sub-expression identifier
        expectToken('(');
        ValueNode node = this.getTypedObject(18); // Get object value
        expectToken(')');
        // The boolean is mapped to 1 or 0 because expression results are numeric.
        return isStopped() ? 0.0D : (((Sprite) node.object).isVisible() ? 1 : 0);
    }  // END getVisibleFlag

    /**
     * @return 1 if the sprite is enabled, 0 otherwise.
     */
    private double getEnabledFlag() {
        expectToken(20264); // Consume the sub-expression identifier
        expectToken('(');
        ValueNode node = this.getTypedObject(18); // Get object value
        expectToken(')');
        return isStopped() ? 0.0D : (((Sprite) node.object).isEnabled() ? 1 : 0);
    }  // END getEnabledFlag

    /** ------------------------------------------------------------------------------------------------------
     * Sets the handler subroutine stored in dataBlock1, or clears it when 0 is given.
     * The subroutine must take exactly four numeric parameters.
     * @return Returns -4 if an error occurs, -2 otherwise.
     */
    private int parseInterruptHandler() {
        expectToken(10239);

        int errcode;

        // A 0 instead of a subroutine name clears the handler
        if (currentToken == 1022)
        {
            expectToken(1022);
            Run.dataBlock1 = null;
            return -2; // Success (just execute the next command)
        } else {
            ArrayValue value = new ArrayValue();

            if (this.prepareVariable(value, false) == false) {
                errcode = R.string.ERR_NOSUCHVARIABLE;
            } else {
                // When evaluation has already stopped, -4 is returned without calling
                // setErrorCode, so the first recorded error is the one kept.
                if (isStopped()) return -4; // Error
                if (value.isSubroutine()) {
                    // dataBlock1 is assigned before the parameter list is checked, so a subroutine
                    // that fails the checks below stays stored here while the error is set.
                    Run.dataBlock1 = (ArrayRef) value.value;
                    ChainNode param = Run.dataBlock1.params;

                    // The parameter chain is walked once. A list of three numeric parameters fails
                    // at the fourth check, and a list of five fails at the null check; both fall
                    // through to ERR_INVALIDIRQPARAMS.
                    if (param != null && param.type == 1003) // First parameter must be numeric
                    {
                        param = param.next;
                        if (param != null && param.type == 1003) // Second parameter must be numeric
                        {
                            param = param.next;
                            if (param != null && param.type == 1003) // Third parameter must be numeric
                            {
                                param = param.next;
                                if (param != null && param.type == 1003) // Fourth parameter must be numeric
                                {
                                    param = param.next;
                                    // Exactly four numeric parameters end with a null link here;
                                    // any further parameter makes this test fail.
                                    if (param == null) {
                                        return -2; // Success (just execute the next command)
                                    }
                                }
                            }
                        }
                    }

                    // Not exactly four numeric parameters
                    errcode = R.string.ERR_INVALIDIRQPARAMS;

                } else {
                    // The parameter is not a subroutine
                    errcode = R.string.ERR_EXPECTINGSUB;
                }
            }

            setErrorCode(errcode, null);
            return -4;
        }
    }  // END parseInterruptHandler

    /** ------------------------------------------------------------------------------------------------------
     * Sets the handler subroutine stored in dataBlock2, or clears it when 0 is given.
     * The subroutine must take no parameters.
     * @return Returns -4 if an error occurs, -2 otherwise.
     */
    private int parseSensorHandler() {
        expectToken(10240);

        int errcode;

        // A 0 instead of a subroutine name clears the handler
        if (currentToken == 1022)
        {
            expectToken(1022);
            Run.dataBlock2 = null;
            return -2; // Success (just execute the next command)
        } else {
            ArrayValue value = new ArrayValue();

            if (this.prepareVariable(value, false) == false) {
                errcode = R.string.ERR_NOSUCHVARIABLE;
            } else {
                if (isStopped()) return -4; // Error
                if (value.isSubroutine()) {
                    // Assigned before the parameter check, so a rejected subroutine is still
                    // stored when the error is set.
                    Run.dataBlock2 = (ArrayRef) value.value;
                    if (Run.dataBlock2.params == null) {
                        return -2; // Success (just execute the next command)
                    } else
                        // The subroutine takes parameters, none are allowed
                        errcode = R.string.ERR_INVALIDIRQPARAMS;
                } else
                    // The parameter is not a subroutine
                    errcode = R.string.ERR_EXPECTINGSUB;
            }

            setErrorCode(errcode, null);
            return -4;
        }
    }  // END parseSensorHandler

    /** ------------------------------------------------------------------------------------------------------
     * Sets the handler subroutine stored in dataBlock3, or clears it when 0 is given.
     * The subroutine must take no parameters.
     * @return Returns -4 if an error occurs, -2 otherwise.
     */
    private int parseLocationHandler() {
        expectToken(10241);
        int errcode;
        // A 0 instead of a subroutine name clears the handler
        if (currentToken == 1022)
        {
            expectToken(1022);
            Run.dataBlock3 = null;
            return -2; // Success (just execute the next command)
        } else {
            ArrayValue value = new ArrayValue();

            if (this.prepareVariable(value, false) == false) {
                errcode = R.string.ERR_NOSUCHVARIABLE;
            } else {
                if (isStopped()) return -4; // Error
                if (value.isSubroutine()) {
                    // Assigned before the parameter check, so a rejected subroutine is still
                    // stored when the error is set.
                    Run.dataBlock3 = (ArrayRef) value.value;
                    if (Run.dataBlock3.params == null) {
                        return -2; // Success (just execute the next command)
                    } else {
                        // The subroutine takes parameters, none are allowed
                        errcode = R.string.ERR_INVALIDIRQPARAMS;
                    }
                } else {
                    // The parameter is not a subroutine
                    errcode = R.string.ERR_EXPECTINGSUB;
                }
            }

            setErrorCode(errcode, null);
            return -4;
        }
    }  // END parseLocationHandler

    /** ------------------------------------------------------------------------------------------------------
     * Sets the handler subroutine stored in bottomPanel, or clears it when 0 is given.
     * The subroutine must take exactly two numeric parameters.
     * @return Returns -4 if an error occurs, -2 otherwise.
     */
    private int parseTimerHandler() {
        expectToken(10242);
        int errcode;
        // A 0 instead of a subroutine name clears the handler
        if (currentToken == 1022)
        {
            expectToken(1022);
            Run.bottomPanel = null;
            return -2; // Success (just execute the next command)
        } else {
            ArrayValue value = new ArrayValue();

            if (this.prepareVariable(value, false) == false) {
                errcode = R.string.ERR_NOSUCHVARIABLE;
            } else {
                if (isStopped()) return -4; // Error
                if (value.isSubroutine()) {
                    // Assigned before the parameter check, so a rejected subroutine is still
                    // stored when the error is set.
                    Run.bottomPanel = (ArrayRef) value.value;
                    ChainNode param = Run.bottomPanel.params;
                    // The same single walk as in parseInterruptHandler, but for two parameters.
                    // Both (num) and (num, num, num) reach the error below.
                    if (param != null && param.type == 1003) // First parameter must be numeric
                    {
                        param = param.next;
                        if (param != null && param.type == 1003) // Second parameter must be numeric
                        {
                            param = param.next;
                            if (param == null) {
                                return -2; // Success (just execute the next command)
                            }
                        }
                    }

                    // Not exactly two numeric parameters
                    errcode = R.string.ERR_INVALIDIRQPARAMS;
                } else {
                    // The parameter is not a subroutine
                    errcode = R.string.ERR_EXPECTINGSUB;
                }
            }

            setErrorCode(errcode, null);
            return -4;
        }
    }  // END parseTimerHandler

    /** ------------------------------------------------------------------------------------------------------
     * Sets the handler subroutine stored in dataBlock5, or clears it when 0 is given.
     * The subroutine must take no parameters.
     * @return Returns -4 if an error occurs, -2 otherwise.
     */
    private int parseSpeechHandler() {
        expectToken(10243);
        int errcode;
        // A 0 instead of a subroutine name clears the handler
        if (currentToken == 1022)
        {
            expectToken(1022);
            Run.dataBlock5 = null;
            return -2; // Success (just execute the next command)
        } else {
            ArrayValue value = new ArrayValue();
            if (this.prepareVariable(value, false) == false) {
                errcode = R.string.ERR_NOSUCHVARIABLE;
            } else {
                if (isStopped()) return -4; // Error
                if (value.isSubroutine()) {
                    // Assigned before the parameter check. dispatchPendingCallback checks the
                    // parameter list again for this reason.
                    Run.dataBlock5 = (ArrayRef) value.value;
                    if (Run.dataBlock5.params == null) {
                        return -2; // Success (just execute the next command)
                    } else
                        // The subroutine takes parameters, none are allowed
                        errcode = R.string.ERR_INVALIDIRQPARAMS;
                } else
                    // The parameter is not a subroutine
                    errcode = R.string.ERR_EXPECTINGSUB;
            }

            setErrorCode(errcode, null);
            return -4;
        }
    }  // END parseSpeechHandler

    /** ------------------------------------------------------------------------------------------------------
     * Posts a call of the subroutine stored in dataBlock5 to the handler, if one is set and a program is running.
     * @return true if a call was posted, false otherwise.
     */
    final boolean dispatchPendingCallback() {
        // Nothing is posted when no handler is set or no program is running, and false tells the
        // caller that nothing was queued.
        if (Run.dataBlock5 == null || Run.variableStore == null || Run.running == false)
            return false;

        // The Runnable runs on the thread whose Looper the handler is bound to, not on the thread
        // calling this method.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                // Both conditions are checked again on the handler thread because the program may
                // stop, or the handler may be cleared, between posting the call and running it.
                if (Run.dataBlock5 == null || Run.variableStore == null || Run.running == false)
                    return;

                // parseSpeechHandler stores the subroutine in dataBlock5 before it checks the
                // parameter list, so a subroutine rejected there can still be held here. This
                // check keeps such a subroutine from being called.
                if (Run.dataBlock5.params != null)
                    return; // Make sure that the subroutine has no parameters

                ExecState state;
                try {
                    // A fresh table is taken for each call. If it cannot be allocated, the error
                    // is recorded and the call is skipped; nothing is reported and the program is
                    // not stopped from this path.
                    state = Run.variableStore.newTable();
                } catch (OutOfMemoryError e) {
                    Run.setError(R.string.ERR_OUTOFMEMORY);
                    return;
                }

                // The address is read from dataBlock5 when the Runnable runs, not when it was
                // posted, so the most recently set handler is the one called.
                Run.this.remotecall(state, Run.dataBlock5.address);
                // Tables are freed after every call and before the stopped check, so they are
                // released whether or not the call ended the program.
                Run.freeTables();

                // This also catches an error raised inside the handler subroutine. Such an error
                // is reported first and the program is stopped after it.
                if (Run.isStopped()) {
                    // The program has ended
                    Run.this.reportError(Run.errorCode, Run.errorColumn, Run.errorMessage);
                    Run.this.stopProgram();
                } else
                    Run.refreshDisplay();
            }
        });

        return true;
    } // END dispatchPendingCallback

    /** ------------------------------------------------------------------------------------------------------
     * Sets the onFrame subroutine of a sprite, or clears it when 0 is given.
     * The subroutine must take exactly two numeric parameters.
     * @return -2 Success, -4 Failure
     */
    private int parseSetHandlerN() {
        expectToken(10251);

        ValueNode node = this.getTypedObject(15); // Get sprite object
        expectToken(',');
        // Checked before the cast below, so a failed object lookup never reaches the Sprite2 cast.
        if (isStopped()) return -4;

        final Sprite2 target = (Sprite2) node.object;

        // A 0 instead of a subroutine name clears the handler
        if (currentToken == 1022)
        {
            expectToken(1022);
            target.onFrame = null;
            return -2; // Success (just execute the next command)
        } else {
            ArrayValue value = new ArrayValue();

            int errcode;
            if (this.prepareVariable(value, false) == false)
                errcode = R.string.ERR_NOSUCHVARIABLE;
            else {
                if (isStopped()) return -4; // Error

                if (value.isSubroutine()) {
                    final ArrayRef sub = (ArrayRef) value.value;

                    // The subroutine must take two numeric parameters
                    ChainNode param = sub.params;
                    if (param != null && param.type == 1003) {
                        param = param.next;
                        if (param != null && param.type == 1003) {
                            param = param.next;
                            if (param == null) {
                                // Assigned only after the whole parameter list matches, so a
                                // rejected subroutine leaves the sprite's previous onFrame handler
                                // in place.
                                target.onFrame = sub;
                                return -2; // success, do next command
                            }
                        }
                    }

                    errcode = R.string.ERR_INVALIDIRQPARAMS;
                } else
                    // The parameter is not a subroutine
                    errcode = R.string.ERR_EXPECTINGSUB;
            }

            setErrorCode(errcode, null);
            return -4;
        }
    }  // END parseSetHandlerN

    /** ------------------------------------------------------------------------------------------------------
     * Sets the onAnimEnd subroutine of a sprite, or clears it when 0 is given.
     * The subroutine must take exactly one numeric parameter.
     */
    private int parseSetHandlerO() {
        expectToken(10252);

        ValueNode node = this.getTypedObject(15); // Get sprite object
        expectToken(',');
        if (isStopped()) return -4;

        final Sprite2 target = (Sprite2) node.object;

        // A 0 instead of a subroutine name clears the handler
        if (currentToken == 1022)
        {
            expectToken(1022);
            target.onAnimEnd = null;
            return -2; // Success (just execute the next command)
        } else {
            ArrayValue value = new ArrayValue();

            int errcode;
            if (this.prepareVariable(value, false) == false)
                // No such variable
                errcode = R.string.ERR_NOSUCHVARIABLE;
            else {
                if (isStopped()) return -4; // Error

                if (value.isSubroutine()) {
                    final ArrayRef sub = (ArrayRef) value.value;

                    // The subroutine must take one numeric parameter
                    ChainNode param = sub.params;
                    if (param != null && param.type == 1003) {
                        param = param.next;
                        if (param == null) {
                            // Assigned only after the single numeric parameter is confirmed, so a
                            // rejected subroutine leaves the previous onAnimEnd handler in place.
                            target.onAnimEnd = sub;
                            return -2; // success, do next command
                        }
                    }

                    errcode = R.string.ERR_INVALIDIRQPARAMS;
                } else
                    // The parameter is not a subroutine
                    errcode = R.string.ERR_EXPECTINGSUB;
            }

            setErrorCode(errcode, null);
            return -4;
        }
    } // END parseSetHandlerO


    /**
     * --------------------------------------------------------------------------
     * Sets the onCollide subroutine of a sprite, or clears it when 0 is given.
     * The subroutine must take exactly two numeric parameters.
     * --------------------------------------------------------------------------
     */
    private int parseSetHandlerP() {
        expectToken(10253);

        ValueNode node = this.getTypedObject(15); // Get sprite object

        expectToken(',');
        if (isStopped()) return -4;

        final Sprite2 target = (Sprite2) node.object;

        // A 0 instead of a subroutine name clears the handler
        if (currentToken == 1022)
        {
            expectToken(1022);
            target.onCollide = null;
            return -2; // Success (just execute the next command)
        } else {
            ArrayValue value = new ArrayValue();

            int errcode;
            if (this.prepareVariable(value, false) == false)
                // No such variable
                errcode = R.string.ERR_NOSUCHVARIABLE;
            else {
                if (isStopped()) return -4; // Error

                if (value.isSubroutine()) {
                    final ArrayRef sub = (ArrayRef) value.value;

                    // The subroutine must take two numeric parameters
                    ChainNode param = sub.params;
                    if (param != null && param.type == 1003) {
                        param = param.next;
                        if (param != null && param.type == 1003) {
                            param = param.next;
                            if (param == null) {
                                // Assigned only after both parameters are confirmed numeric, so a
                                // rejected subroutine leaves the previous onCollide handler in
                                // place.
                                target.onCollide = sub;
                                return -2; // success, do next command
                            }
                        }
                    }

                    errcode = R.string.ERR_INVALIDIRQPARAMS;
                } else
                    // The parameter is not a subroutine
                    errcode = R.string.ERR_EXPECTINGSUB;
            }

            setErrorCode(errcode, null);
            return -4;
        }
    } // END parseSetHandlerP

    /** ------------------------------------------------------------------------------------------------------
     * Sets the onActivate subroutine of a sprite, or clears it when 0 is given.
     * The subroutine must take exactly two numeric parameters.
     */
    private int parseSetHandlerT() {
        expectToken(10328);

        ValueNode node = this.getTypedObject(15); // Get sprite object
        expectToken(',');
        if (isStopped()) return -4;

        final Sprite2 target = (Sprite2) node.object;

        // A 0 instead of a subroutine name clears the handler
        if (currentToken == 1022)
        {
            expectToken(1022);
            target.onActivate = null;
            return -2; // Success (just execute the next command)
        } else {
            ArrayValue value = new ArrayValue();

            int errcode;
            if (this.prepareVariable(value, false) == false)
                // No such variable
                errcode = R.string.ERR_NOSUCHVARIABLE;
            else {
                if (isStopped()) return -4; // Error

                if (value.isSubroutine()) {
                    final ArrayRef sub = (ArrayRef) value.value;

                    // The subroutine must take two numeric parameters
                    ChainNode param = sub.params;
                    if (param != null && param.type == 1003) {
                        param = param.next;
                        if (param != null && param.type == 1003) {
                            param = param.next;
                            if (param == null) {
                                // Assigned only after both parameters are confirmed numeric, so a
                                // rejected subroutine leaves the previous onActivate handler in
                                // place.
                                target.onActivate = sub;
                                return -2; // success, do next command
                            }
                        }
                    }

                    errcode = R.string.ERR_INVALIDIRQPARAMS;
                } else
                    // The parameter is not a subroutine
                    errcode = R.string.ERR_EXPECTINGSUB;
            }

            setErrorCode(errcode, null);
            return -4;
        }
    } // END parseSetHandlerT

    /** ------------------------------------------------------------------------------------------------------
     * Sets the onRemove subroutine of a sprite, or clears it when 0 is given.
     * The subroutine must take exactly one numeric parameter.
     */
    private int parseSetHandlerQ() {
        expectToken(10268);

        ValueNode node = this.getTypedObject(15); // Get sprite object
        expectToken(',');
        if (isStopped()) return -4;

        final Sprite2 target = (Sprite2) node.object;

        // A 0 instead of a subroutine name clears the handler
        if (currentToken == 1022)
        {
            expectToken(1022);
            target.onRemove = null;
            return -2; // Success (just execute the next command)
        } else {
            ArrayValue value = new ArrayValue();

            int errcode;
            if (this.prepareVariable(value, false) == false)
                // No such variable
                errcode = R.string.ERR_NOSUCHVARIABLE;
            else {
                if (isStopped()) return -4; // Error

                if (value.isSubroutine()) {
                    final ArrayRef sub = (ArrayRef) value.value;
                    // The subroutine must take one numeric parameter
                    ChainNode param = sub.params;
                    if (param != null && param.type == 1003) {
                        param = param.next;
                        if (param == null) {
                            // Assigned only after the single numeric parameter is confirmed, so a
                            // rejected subroutine leaves the previous onRemove handler in place.
                            target.onRemove = sub;
                            return -2; // success, do next command
                        }
                    }

                    errcode = R.string.ERR_INVALIDIRQPARAMS;
                } else
                    // The parameter is not a subroutine
                    errcode = R.string.ERR_EXPECTINGSUB;
            }

            setErrorCode(errcode, null);
            return -4;
        }
    } // END parseSetHandlerQ

    /** ------------------------------------------------------------------------------------------------------
     * Sets a percentage (0 to 100) on a sprite, or on the game engine when no object is given.
     * @return -4 Failure, -2 Success: continue with the next command.
     */
    private int setOpacityPercent() {
        expectToken(10299);

        int errcode;

        // Make sure that the game engine is on
        if (!isGraphicsOn())
            errcode = R.string.ERR_GEN_GAMEENGINENOTON;
        else {
            // parseAdditive may stop evaluation. The range check still runs on its result, but the
            // stopped checks below keep that value from being applied.
            float percent = (float) parseAdditive();
            // Both bounds are inclusive, so 0 and 100 are accepted and 100.5 is rejected.
            if (percent < 0 || percent > 100)
                errcode = R.string.ERR_GEN_INVALIDCOLORVALUE;
            else {
                if (currentToken == ',') {
                    // Optional object
                    expectToken(',');
                    // With an object the value goes to that sprite, and without one it goes to the
                    // game engine. In both cases it is scaled to a fraction: 40 becomes 0.4.
                    ValueNode node = this.getTypedObject(18); // Get object value
                    if (isStopped()) return -4;

                    ((Sprite) node.object).saturation = percent * 0.01F; // Stored in the 0-1 range
                    return -2; // Success (just execute the next command)
                } else {
                    // No object: applies to the game engine
                    if (isStopped()) return -4;
                    // The same scaling as the sprite branch, so 100 becomes 1.0.
                    gameEngine.saturation = percent * 0.01F;
                    return -2; // Success (just execute the next command)
                }
            }
        }

        setErrorCode(errcode, null);
        return -4;
    } // END setOpacityPercent

    /** ------------------------------------------------------------------------------------------------------
     * Sets a percentage (0 to 100) on a sprite, or on the game engine when no object is given.
     * @return -4 Failure, -2 Success: continue with the next command.
     */
    private int setTintPercent() {
        expectToken(10300);

        int errcode;

        // Make sure that the game engine is on
        if (!isGraphicsOn())
            errcode = R.string.ERR_GEN_GAMEENGINENOTON;
        else {
            // The same parsing and inclusive 0 to 100 range as setOpacityPercent.
            float percent = (float) parseAdditive();
            if (percent < 0 || percent > 100)
                errcode = R.string.ERR_GEN_INVALIDCOLORVALUE;
            else {
                if (currentToken == ',') {
                    // Optional object
                    expectToken(',');
                    ValueNode node = this.getTypedObject(18); // Get object value
                    if (isStopped()) return -4;

                    ((Sprite) node.object).contrast = percent * 0.01F; // Stored in the 0-1 range
                    return -2; // Success (just execute the next command)

                } else {
                    if (isStopped()) return -4;
                    // Scaled to a fraction as in the sprite branch, so 25 becomes 0.25.
                    gameEngine.contrast = percent * 0.01F;
                    return -2; // Success (just execute the next command)
                }
            }
        }

        setErrorCode(errcode, null);
        return -4;
    } // END setTintPercent

    /** ------------------------------------------------------------------------------------------------------
     * Gets the opacity of an object, or of the game engine when no object is given.
     * @return A value between 0 and 100.
     */
    private double getOpacityPercent() {
        ValueNode node;
        double percent;
        if (!isGraphicsOn()) {
            setErrorCode(R.string.ERR_GEN_GAMEENGINENOTON, null);
            return 0.0D;
        } else {
            expectToken(20238); // Consume the sub-expression identifier
            expectToken('(');
            // Empty parentheses select the game engine's value instead of a sprite's.
            if (currentToken != ')') node = this.getTypedObject(18); // Optional object
            else node = null;
            expectToken(')');

            if (isStopped()) {
                return 0.0D;
            }
            // The fields hold fractions, so a stored 0.35 is returned as 35.
            percent = node == null ? (double) gameEngine.opacity : ((Sprite) node.object).opacity;
            percent = percent * 100.0D; // Convert to the 0-100 range
            return percent;
        }
    } // END getOpacityPercent

    /** ------------------------------------------------------------------------------------------------------
     * Gets the tint of an object, or of the game engine when no object is given.
     * @return A value between 0 and 100.
     */
    private double getTintPercent() {
        ValueNode node;
        double percent;
        if (!isGraphicsOn()) {
            setErrorCode(R.string.ERR_GEN_GAMEENGINENOTON, null);
            return 0.0D;
        } else {
            expectToken(20239); // Consume the sub-expression identifier
            expectToken('(');
            if (currentToken != ')') node = this.getTypedObject(18); // Optional object
            else node = null;
            expectToken(')');

            if (isStopped()) {
                return 0.0D;
            }
            // Empty parentheses give the engine's tint. A stored 0.5 returns 50.
            percent = node == null ? (double) gameEngine.tint : ((Sprite) node.object).tint;
            percent = percent * 100.0D; // Convert to the 0-100 range
            return percent;
        }
    }  // END getTintPercent

    /** ------------------------------------------------------------------------------------------------------
     * Gets the saturation of an object, or of the game engine when no object is given.
     * @return A value between 0 and 100.
     */
    private double getSaturationPercent() {
        ValueNode node;
        double percent;
        if (!isGraphicsOn()) {
            setErrorCode(R.string.ERR_GEN_GAMEENGINENOTON, null);
            return 0.0D;
        } else {
            expectToken(20240); // Consume the sub-expression identifier
            expectToken('(');
            if (currentToken != ')') node = this.getTypedObject(18); // Optional object
            else node = null;
            expectToken(')');

            if (isStopped()) {
                return 0.0D;
            }
            // Empty parentheses give the engine's saturation. A stored 0.2 returns 20.
            percent = node == null ? (double) gameEngine.saturation : ((Sprite) node.object).saturation;
            percent = percent * 100.0D; // Convert to the 0-100 range
            return percent;
        }
    } // END getSaturationPercent

    /** ------------------------------------------------------------------------------------------------------
     * Gets the contrast of a sprite.
     * @return A value between 0 and 100.
     */
    private double getContrastPercent() {
        if (isGraphicsOn() == false) {
            setErrorCode(R.string.ERR_GEN_GAMEENGINENOTON, null);
            return 0.0;
        } else {
            expectToken(20241); // Consume the sub-expression identifier
            expectToken('(');
            // Unlike the other percent readers, an object is required here.
            ValueNode node = this.getTypedObject(18); // Get object value
            expectToken(')');
            if (isStopped()) return 0.0;
            // A stored contrast of 0.8 returns 80.
            return (double) ((Sprite) node.object).contrast * 100.0;
        }
    }  // END getContrastPercent

    /** ------------------------------------------------------------------------------------------------------
     * Sets the X,Y position of a sprite.
     * @return -4 Failure, -2 Success: continue with the next command.
     */
    private int setPosition() {
        expectToken(10290);

        ValueNode node = this.getTypedObject(18); // Get object value
        // Checked right after the lookup, so the rest of the statement is not parsed for a missing
        // object.
        if (isStopped()) return -4;

        expectToken(',');

        float posX = (float) parseAdditive();
        expectToken(',');

        float posY = (float) parseAdditive();

        // Either coordinate may have stopped evaluation, and in that case the sprite is left
        // unchanged.
        if (isStopped() == false)
            ((Sprite) node.object).setPosition(posX, posY);

        return -2; // Success (just execute the next command)

    } // END setPosition

    private double getPosX() {
        expectToken(20236); // Consume the sub-expression identifier
        expectToken('(');
        ValueNode node = this.getTypedObject(18); // Get object value
        expectToken(')');
        return isStopped() ? 0.0D : ((Sprite) node.object).x;
    } // END getPosX

    /** ------------------------------------------------------------------------------------------------------
     * @return The Y position of the sprite.
     */
    private double getPosY() {
        expectToken(20237); // Consume the sub-expression identifier
        expectToken('(');
        ValueNode node = this.getTypedObject(18); // Get object value
        expectToken(')');
        return isStopped() ? 0.0D : ((Sprite) node.object).y;
    } // END getPosY

    /** ------------------------------------------------------------------------------------------------------
     * Sets the horizontal and vertical scale of a sprite.
     * @return -4 Failure, -2 Success: continue with the next command.
     */
    private int setScale() {
        expectToken(10301);

        ValueNode node = this.getTypedObject(18); // Get object value
        if (isStopped()) return -4;

        expectToken(',');
        float scaleX = (float) parseAdditive();

        expectToken(',');
        float scaleY = (float) parseAdditive();

        // The sprite is left unchanged if either scale value stopped evaluation.
        if (isStopped() == false)
            ((Sprite) node.object).setScale(scaleX, scaleY);
        return -2; // Success (just execute the next command)

    } // END setScale

    /** ------------------------------------------------------------------------------------------------------
     * @return The horizontal scale of the sprite.
     */
    private double getScaleX() {
        expectToken(20244); // Consume the sub-expression identifier
        expectToken('(');
        ValueNode node = this.getTypedObject(18); // Get object value
        expectToken(')');
        if (isStopped()) return 0.0;
        return ((Sprite) node.object).scaleX;

    } // END getScaleX

    /** ------------------------------------------------------------------------------------------------------
     * @return The vertical scale of the sprite.
     */
    private double getScaleY() {
        expectToken(20245); // Consume the sub-expression identifier
        expectToken('(');
        ValueNode node = this.getTypedObject(18); // Get object value
        expectToken(')');
        if (isStopped()) return 0.0;
        return ((Sprite) node.object).scaleY;

    } // END getScaleY

    /** ------------------------------------------------------------------------------------------------------
     * Sets the horizontal and vertical shear of a sprite.
     * @return -4 Failure, -2 Success: continue with the next command.
     */
    private int setShear() {
        expectToken(10302);

        ValueNode node = this.getTypedObject(18); // Get object value
        if (isStopped()) return -4;

        expectToken(',');
        float shearX = (float) parseAdditive();

        expectToken(',');
        float shearY = (float) parseAdditive();

        // The sprite is left unchanged if either shear value stopped evaluation.
        if (isStopped() == false)
            ((Sprite) node.object).setShear(shearX, shearY);
        return -2; // Success (just execute the next command)

    } // END setShear

    /** ------------------------------------------------------------------------------------------------------
     * @return The rotation of the sprite.
     */
    private double getRotation() {
        expectToken(20249); // Consume the sub-expression identifier
        expectToken('(');
        ValueNode node = this.getTypedObject(18); // Get object value
        expectToken(')');
        if (isStopped()) return 0.0;
        return ((Sprite) node.object).getRotation();
    } // END getRotation

    /** ------------------------------------------------------------------------------------------------------
     * @return The skew of the sprite.
     */
    private double getSkew() {
        expectToken(20250); // Consume the sub-expression identifier
        expectToken('(');
        ValueNode node = this.getTypedObject(18); // Get object value
        expectToken(')');
        if (isStopped()) return 0.0;
        return ((Sprite) node.object).getSkew();
    } // END getSkew

    /** ------------------------------------------------------------------------------------------------------
     * @return The width of the sprite.
     */
    private double getWidth2() {
        expectToken(20246); // Consume the sub-expression identifier
        expectToken('(');
        ValueNode node = this.getTypedObject(18); // Get object value
        expectToken(')');
        if (isStopped()) return 0.0;
        return ((Sprite) node.object).getWidth();
    } // END getWidth2

    /** ------------------------------------------------------------------------------------------------------
     * @return The height of the sprite.
     */
    private double getHeight2() {
        expectToken(20247); // Consume the sub-expression identifier
        expectToken('(');
        ValueNode node = this.getTypedObject(18); // Get object value
        expectToken(')');
        if (isStopped()) return 0.0;
        return ((Sprite) node.object).getHeight();
    } // END getHeight2

    /** ------------------------------------------------------------------------------------------------------
     * @return The depth of the sprite.
     */
    private double getDepth() {
        expectToken(20248); // Consume the sub-expression identifier
        expectToken('(');
        ValueNode node = this.getTypedObject(18); // Get object value
        expectToken(')');
        return isStopped() ? 0.0D : ((Sprite) node.object).getDepth();
    } // END getDepth


    /** ------------------------------------------------------------------------------------------------------
     * Turns the visibility of an object on (token 10012) or off (token 1022).
     * @return -2 in all cases; an error code is set when neither is given.
     */
    private int parseSetVisible() {
        expectToken(10305);

        ValueNode node = this.getTypedObject(18); // Get object value
        expectToken(',');

        // Token 1022 selects off and token 10012 selects on. Any other token sets ERR_GEN_ONOFF
        // without consuming it.
        int token = this.currentToken;
        if (token != 1022) {
            if (token != 10012) {
                // Neither on nor off
                setErrorCode(R.string.ERR_GEN_ONOFF, null);
                return -2;
            } else {
                expectToken(10012);
                // Checked after the token is consumed, so the cast is never done on a failed
                // lookup.
                if (isStopped()) return -2; // Error
                ((Sprite) node.object).visible = true;
                return -2; // Success (just execute the next command)
            }
        } else {
            expectToken(1022);
            if (isStopped()) return -2; // Error
            ((Sprite) node.object).visible = false;
            return -2; // Success (just execute the next command)
        }
    } // END parseSetVisible

    /** ------------------------------------------------------------------------------------------------------
     * @return 1 if the visibility of the object is on, 0 otherwise.
     */
    private double isVisible2() {
        expectToken(20252); // Consume the sub-expression identifier
        expectToken('(');
        ValueNode node = this.getTypedObject(18); // Get object value
        expectToken(')');
        return isStopped() ? 0.0D : (((Sprite) node.object).visible ? 1 : 0);
    } // END isVisible2


    /** ------------------------------------------------------------------------------------------------------
     * @return The counter value of the sprite.
     */
    private double getCounter() {
        expectToken(20251); // Consume the sub-expression identifier
        expectToken('(');
        ValueNode node = this.getTypedObject(18); // Get object value
        expectToken(')');
        return isStopped() ? 0.0D : ((Sprite) node.object).counter;
    } // END getCounter

    /** ------------------------------------------------------------------------------------------------------
     * Sets the size of a sprite. An optional second value, given in thousandths, is passed on scaled by 0.001.
     * @return -4 Failure, -2 Success: continue with the next command.
     */
    private int parseSetSize() {
        expectToken(10303);
        ValueNode node = this.getTypedObject(18); // Get object value
        if (isStopped()) return -4;

        expectToken(',');
        float size = (float) parseAdditive();

        if (!isStopped()) {
            Sprite sprite = (Sprite) node.object;
            // Without a second value, setSize applies the size directly. With one, setSizeTimed
            // receives the second value scaled by 0.001.
            if (currentToken == ',') {
                expectToken(',');
                // The second value is in thousandths, so 500 becomes 0.5.
                sprite.setSizeTimed(size, (float) parseAdditive() * 0.001F);
                return -2; // Success (just execute the next command)
            }
            sprite.setSize(size);
        }
        return -2; // Success (just execute the next command)
    }  // END parseSetSize
}
