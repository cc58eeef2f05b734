package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {

    // Application context
    private static Context appContext;

    // App directories
    private static String rootDir = "";
    private static String currentDir = "";

    private static String includeDir;

    static boolean running = false;

    // TTS engine
    private static TextToSpeech speech = null;
    // App resources
    private static Resources resources = null;

    // Set when a camera activity has been launched
    private static boolean cameraLaunched = false;

    // Result variable of sendsmtpemail
    private static VariableRef arrayVars;

    // Variables given to scanbarcode
    private static VariableRef arrayBackup = null;
    private static VariableRef arrayScratch = null;

    private static VariableRef currentVariable = null;

    // Mail sent by sendsmtpemail
    private static MailSender mailConfig;

    public static Random random;

	private static String sourceText;
	private static String pendingText = null;
	private static int currentToken = 0;
    static DeviceConnection[] blocks;
	/**
	 * External Devices vars
	 */
	int connectionIndex;

    private double isDeviceConnected() {
        int errorCode;
        final int connectionNumber;
        // On API levels below 12 the call fails with ERR_REQUIRES_API12 before any arguments are
        // read.
        if (Build.VERSION.SDK_INT < 12) errorCode = R.string.ERR_REQUIRES_API12;
        else {
            expectToken(20142);
            expectToken(40);
            connectionNumber = toInt(parseOr()) - 1;
            // Connection numbers in the program start at 1, so number 1 maps to blocks[0] and 10
            // maps to blocks[9]. Numbers 0 and 11 give ERR_USBINVALIDCONNECTIONNUMBER, and blocks
            // needs at least ten entries.
            if (connectionNumber < 0 || connectionNumber >= 10) {
                errorCode = R.string.ERR_USBINVALIDCONNECTIONNUMBER;
            } else {
                expectToken(41);
                return blocks[connectionNumber].isConnected() ? 1 : 0;
            }
        }
        setErrorCode(errorCode, null);
        return 0;
    }

	private int setDeviceState() {
        int errorCode;
        if (Build.VERSION.SDK_INT < 12) {
            errorCode = R.string.ERR_REQUIRES_API12;
        } else {
            expectToken(10178);
            connectionIndex = toInt(parseOr()) - 1;
            if (connectionIndex < 0 || connectionIndex >= 10) {
                errorCode = R.string.ERR_USBINVALIDCONNECTIONNUMBER;
            } else {
                expectToken(44);
                double returnValue = parseOr();
                // The value is always parsed, but the device is updated only while the program is
                // not stopping.
                if (!isStopped()) {
                    // Any non-zero value counts as true, so 0.5 turns the state on.
                    if (returnValue == 0) blocks[connectionIndex].setState(false);
                    else blocks[connectionIndex].setState(true);
                }
                return -2;
            }
        }
        setErrorCode(errorCode, null);
        return -4;
    }

	private int setDeviceOption() {
        int errorCode;
        if (Build.VERSION.SDK_INT < 12) {
            errorCode = R.string.ERR_REQUIRES_API12;
        } else {
            expectToken(10179);
            connectionIndex = toInt(parseOr()) - 1;
            if (connectionIndex < 0 || connectionIndex >= 10) {
                errorCode = R.string.ERR_USBINVALIDCONNECTIONNUMBER;
            } else {
                expectToken(44);
                double returnValue = parseOr();
                if (!isStopped()) {
                    if (returnValue == 0) blocks[connectionIndex].setOption(false);
                    else blocks[connectionIndex].setOption(true);
                }
                return -2;
            }
        }
        setErrorCode(errorCode, null);
        return -4;
    }

	/**
	 * scanBarcode command - scan barcode
	 * @return -3 when the barcode scanner is launched, -2 when it is not installed, else -4
	 */
	private int scanBarcode() {
		/**
		 * param1 Scan mode. Valid values are PRODUCT_MODE, ONE_D_MODE (barcodes), QR_CODE_MODE and DATA_MATRIX_MODE
		 * param2, param3 String variables kept for the scan result
		 */
		String scanMode;
		VariableRef scanTextVar;
		VariableRef scanModeVar;
		expectToken(10092);
		// Upper-casing with Locale.US makes the mode case-insensitive, so "qr_code_mode" matches.
		// A fixed locale avoids locale-specific case mapping.
		scanMode = readStringExpr().toUpperCase(Locale.US);
		expectToken(44);
        int errorCode;
		// Only these four modes are accepted. The mode must be followed by two non-constant,
		// non-array string variables, checked in that order.
		if (scanMode.equals("PRODUCT_MODE") || scanMode.equals("ONE_D_MODE") || scanMode.equals("QR_CODE_MODE") || scanMode.equals("DATA_MATRIX_MODE")) {
			scanModeVar = new VariableRef();
			if (!prepareVariable(scanModeVar,true)) return -4;
			if(scanModeVar.isConstant()){
                errorCode = R.string.ERR_CONSTANTVARIABLE;
            } else {
    			if (scanModeVar.isArray){
                    errorCode = R.string.ERR_ARRAYNOTALLOWED;
                } else {
                    // Both scan variables are cleared before validation, so a rejected call does
                    // not leave the variables of an earlier scan in place.
                    arrayBackup = null;
    				if (scanModeVar.isString()){
                        arrayBackup = scanModeVar;
    					expectToken(44);
    					scanTextVar = new VariableRef();
    					if (!prepareVariable(scanTextVar,true)) return -4;
    					if(scanTextVar.isConstant()){
                            errorCode = R.string.ERR_CONSTANTVARIABLE;
                        } else {
    						if (scanTextVar.isArray){
                                errorCode = R.string.ERR_ARRAYNOTALLOWED;
                            } else {
                                arrayScratch = null;
    							if (scanTextVar.isString()){
                                    arrayScratch = scanTextVar;
    								// If no installed app handles the SCAN intent,
    								// startActivityForResult throws. The catch then reports that
    								// the scanner is missing and returns -2.
    								try {
                                        Intent i = new Intent("com.google.zxing.client.android.SCAN");
            							i.addFlags(0x00080000);
            							i.putExtra("SCAN_MODE", scanMode);
            							// The second argument is the request code the scan result
            							// comes back under.
            							startActivityForResult(i, 42420002);
            							return -3;
            						}
            						catch (Exception e) {
            							Toast.makeText(this, resources.getString(R.string.zxing_barcode_scanner_not_installed), Toast.LENGTH_LONG).show();
            							fillPendingStrings("TOKEN_NOT_FOUND", e.getMessage());
            	                		return -2;
            						}
    							} else {
                                    errorCode = R.string.ERR_TYPEMISMATCH;
                                }
    						}
    					}
    				} else {
                        errorCode = R.string.ERR_TYPEMISMATCH;
                    }
    			}
            }
		} else {
            errorCode = R.string.ERR_INVALIDBARCODESCANMODE;
        }
		setErrorCode(errorCode,null);
		return -4;
	}


	/**
	 * takePicture command - start camera and take picture
	 * @return -3 when camera is called, -2 when it could not be launched, 0 on an invalid file name
	 */
	private int takePicture() {
		expectToken(10093);
		String fileName = readStringExpr();
		if (isValidFileName(fileName)) {
			fileName = rootDir+"/"+currentDir+"/"+fileName;
			fileName = PathHelper.normalize(fileName);
	        try {
	    		Uri outputFileUri = Uri.fromFile( new File(fileName) );
	        	Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
	        	intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, outputFileUri);
	        	startActivityForResult(intent, 42420003);
	        	cameraLaunched = true;
	    		return -3;
	        } catch (Exception e) {
	    		Toast.makeText(this, resources.getString(R.string.could_not_launch_camera),Toast.LENGTH_LONG).show();
	    		return -2;
	        }
		} else {
			setErrorCode(R.string.ERR_INVALIDFILENAME,null);
			// An invalid file name returns 0 rather than -4.
			return 0;
		}
	}

	/**
	 * takeautopicture command - start customized camera and take picture
	 * @return -3 when camera is called, -2 when it could not be launched, -4 or 0 on errors
	 */
	private int takeAutoPicture() {
		expectToken(10094);
		String fileName = readStringExpr();
		if (isValidFileName(fileName)) {
    		int flashMode = 0;
    		int newQuality = 100;
    		int newDelay = 2000;
			// Get flash Mode
			String cameraFlashMode = "AUTO";
			String cameraQuality = "100";
			String cameraDelay = "2000";
			// The three optional arguments are positional and each is introduced by token 44. A
			// delay cannot be given without a quality, and a quality cannot be given without a
			// flash mode.
			if (currentToken == 44) {
				expectToken(44);
				flashMode = toInt(parseOr());
				String[] flashModes = {"AUTO", "ON", "OFF"};
				// Flash modes are indexed from 0: 0 is AUTO, 1 is ON, 2 is OFF, and 3 is rejected.
				if (flashMode >=0 && flashMode<flashModes.length) {
					cameraFlashMode = flashModes[flashMode];
				} else {
					setErrorCode(R.string.ERR_INVALIDFLASHMODE,null);
					return -4;
				}
			}
			// Get optional photo quality
			if (currentToken == 44) {
				expectToken(44);
				newQuality = toInt(parseOr());
				// Verify if value is between 1 and 100
				if (newQuality > 0 && newQuality <= 100) {
					cameraQuality = Integer.toString(newQuality);
				} else {
					setErrorCode(R.string.ERR_INVALIDPHOTOQUALITY,null);
					return -4;
				}
			}
			// Get optional photo delay
			if (currentToken == 44) {
				expectToken(44);
				newDelay = toInt(parseOr());
				// Verify if value is 25 or greater
				if (newDelay >= 25) {
					cameraDelay = Integer.toString(newDelay);
				} else {
					setErrorCode(R.string.ERR_INVALIDPHOTODELAY,null);
					return -4;
				}
			}

			// Names containing ".." have already been rejected, and the name is resolved against
			// the root and current directory.
			fileName = rootDir+"/"+currentDir+"/"+fileName;
			fileName = PathHelper.normalize(fileName);
	        try {
	        	Intent i = new Intent(Run.this, AutomaticCamera.class);
	        	i.putExtra("com.velritix.basic.AutoCamera.Filename", fileName);
	        	i.putExtra("com.velritix.basic.AutoCamera.FlashMode", cameraFlashMode);
	        	i.putExtra("com.velritix.basic.AutoCamera.Quality", cameraQuality);
	        	i.putExtra("com.velritix.basic.AutoCamera.PhotoDelay", cameraDelay);
	        	startActivityForResult(i, 42420004);
	        	// The flag is set only after the camera activity started without throwing.
	        	cameraLaunched = true;
	    		return -3;
	        } catch (Exception e) {
	    		Toast.makeText(this, resources.getString(R.string.could_not_launch_camera),Toast.LENGTH_LONG).show();
	    		return -2;
	        }
		} else {
			setErrorCode(R.string.ERR_INVALIDFILENAME,null);
			return 0;
		}
	}

	/**
	 * istslanguageset function - checks if TTS language was loaded correctly
	 */
	private static double isTtsLanguageSet() {
		expectToken(20039);
		expectToken(40);
		expectToken(41);
		if (speech==null) return 0;
        // Setting the current language again re-checks whether its voice data is available.
        // Missing data or an unsupported language returns 0.
        int result = speech.setLanguage(speech.getLanguage());
        if (result == TextToSpeech.LANG_MISSING_DATA ||
            result == TextToSpeech.LANG_NOT_SUPPORTED) {
            return 0;
        } else {
        	return 1;
        }
	}

	private static double isSpeaking() {
		expectToken(20040);
		expectToken(40);
		expectToken(41);
		if (speech==null) return 0;
        if (speech.isSpeaking()) {
            return 1;
        } else {
        	return 0;
        }
	}

	/**
	 * speak command - speak a text
	 * @return -2
	 */
	private int speak() {
		String phrase;
		expectToken(10091);
		phrase = readStringExpr();
        // Without a TTS engine the phrase is shown as a toast instead. If speech is disabled in
        // settings, the toast shows that message in place of the phrase.
        if(speech==null) {
        	if (!Settings.isSpeechEnabled(getBaseContext())) {
        		phrase = resources.getString(R.string.text_to_speech_disabled_in_settings);
        	}
        	Toast.makeText(this, phrase, Toast.LENGTH_LONG).show();
        }
        else {
        	// QUEUE_FLUSH drops any utterance still queued, so the new phrase starts at once.
        	speech.speak(phrase, TextToSpeech.QUEUE_FLUSH, null);
        }
		return -2;
	}

	private double setTtsLanguage() {
		expectToken(20041);
		expectToken(40);
		String language = readStringExpr();
		expectToken(41);
		// Without a TTS engine the function returns 0 without reporting an error.
		if (speech==null) return 0;
		int result;
		if (language.equalsIgnoreCase("english")) result = speech.setLanguage(Locale.ENGLISH);
		else if (language.equalsIgnoreCase("french")) result = speech.setLanguage(Locale.FRENCH);
		else if (language.equalsIgnoreCase("german")) result = speech.setLanguage(Locale.GERMAN);
		else if (language.equalsIgnoreCase("italian")) result = speech.setLanguage(Locale.ITALIAN);
		else if (language.equalsIgnoreCase("spanish")) result = speech.setLanguage(new Locale("es"));
		else result = speech.setLanguage(new Locale(language));
        if (result == TextToSpeech.LANG_MISSING_DATA ||
            result == TextToSpeech.LANG_NOT_SUPPORTED) {
            return 0;
        } else {
        	return 1;
        }
	}

	/**
	 * sendemail command - send email with attached file
	 * @return -3 when the e-mail app is launched, -4 without addresses, else -2
	 */
	private int sendEmail() {
		String toEmail;
		String ccEmail;
		String bccEmail;
		String subject;
		String text;
		String filename;
		int totalFiles;
		expectToken(10095);
		toEmail = readStringExpr();
		expectToken(44);
		ccEmail = readStringExpr();
		expectToken(44);
		bccEmail = readStringExpr();
		expectToken(44);
		subject = readStringExpr();
		expectToken(44);
		text = readStringExpr();
		expectToken(44);
		filename = readStringExpr();
		// Check if there are destination email addresses
	    if (toEmail.length()>0 || ccEmail.length()>0 || bccEmail.length()>0) {
	    	// While the program is stopping, nothing is launched and the method falls through to
	    	// return -2.
	    	if (!isStopped()) {
				try {
					Intent i;
					// If number of selected files is greater 1 then use "ACTION_SEND_MULTIPLE" instead "ACTION_SEND"
					totalFiles = StringUtils.countFields(filename, ',');
					// More than one comma-separated file needs ACTION_SEND_MULTIPLE. A single file
					// is attached with plain ACTION_SEND.
					if (totalFiles > 1) i = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
					else i = new Intent(android.content.Intent.ACTION_SEND);
					// Add all emails in "To" destiny
					if (toEmail.length()>0) {
						i.putExtra(android.content.Intent.EXTRA_EMAIL, splitCsv(toEmail));
					}
					// Add all emails in "Cc" destiny
					if (ccEmail.length()>0) {
						i.putExtra(android.content.Intent.EXTRA_CC, splitCsv(ccEmail));
					}
					// Add all emails in "Bcc" destiny
					if (bccEmail.length()>0) {
						i.putExtra(android.content.Intent.EXTRA_BCC, splitCsv(bccEmail));
					}
					// Add subject
					if (subject.length()>0) {
						i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
					}
					// Add text
					if (text.length()>0) {
						i.putExtra(android.content.Intent.EXTRA_TEXT, text);
					}
					// Add attached files
					if (totalFiles == 1) {
						String newFile = rootDir+"/"+currentDir+"/"+filename;
						i.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://"+PathHelper.normalize(newFile)));
					}
					else if (totalFiles > 1){
						i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, toFileUris(filename));
					}
					i.setType("plain/text");
					startActivityForResult(i, 42420005);
					return -3;
				} catch (Exception e) {
					Toast.makeText(appContext, resources.getString(R.string.email_app_not_installed), Toast.LENGTH_LONG).show();
					return -2;
				}
	    	}
	    } else {
			setErrorCode(R.string.ERR_NOEMAILADDRESS,null);
			return -4;
	    }
		return -2;
	}

	/**
	 * sqlErrorCode - returns Basic! error code according to SQL error code
	 */
	private static int sqlErrorCode(int sqlErrorCode) {
		// SQL error codes 1 to 10 map to Basic! error codes, and any other value gives -2.
		switch (sqlErrorCode) {
			case 1: return R.string.ERR_FILEALREADYOPEN;
			case 2: return R.string.ERR_SQLOPEN;
			case 3: return R.string.ERR_SQLCLOSE;
			case 4: return R.string.ERR_SQLNOTOPEN;
			case 5: return R.string.ERR_SQLNOCOLUMNNAMES;
			case 6: return R.string.ERR_SQLEXEC;
			case 7: return R.string.ERR_SQLINSERT;
			case 8: return R.string.ERR_SQLUPDATE;
			case 9: return R.string.ERR_SQLDELETE;
			case 10: return R.string.ERR_FOREIGNKEYCONSTRAINT;
			default: return -2;
		}
	}

	/**
	 * sendSmtpEmail - sends email without user interaction
	 */
	private int sendSmtpEmail() {
		String username;
		String password;
		String fromEmail;
		String toEmail;
		String subject;
		String text;
		String attachedFiles;
		expectToken(10096);
		username = readStringExpr();
		expectToken(44);
		password = readStringExpr();
		expectToken(44);
		fromEmail = readStringExpr();
		expectToken(44);
		toEmail = readStringExpr();
		expectToken(44);
		subject = readStringExpr();
		expectToken(44);
		text = readStringExpr();
		expectToken(44);
		attachedFiles = readStringExpr();
		// Get variable where result is stored
        int errorCode;
		expectToken(44);
        // The result variable is kept in a static field because the sending thread writes to it
        // after this method has returned.
        arrayVars = new VariableRef();
		if (!prepareVariable(arrayVars,true)) return -4;
		if(arrayVars.isConstant()) errorCode = R.string.ERR_CONSTANTVARIABLE;
		else if (arrayVars.variable.type != 1003) errorCode = R.string.ERR_INCORRECTEMAILRESULT;
		else {
			// The result is reset to 0 before validation, so any early error or failed send leaves
			// 0 in the variable.
			arrayVars.setNumber(0);
			// Check if there is a username
			if (username.length()<=0) errorCode = R.string.ERR_NOEMAILUSERNAME;
			// Check if there is a password
			else if (password.length()<=0) errorCode = R.string.ERR_NOEMAILPASSWORD;
			// Check if there is a from email address
			else if (fromEmail.length()<=0) errorCode = R.string.ERR_NOEMAILFROM;
			else if (toEmail.length()>0) {
		    	// When the program is stopping, all arguments have still been read but nothing is
		    	// queued for sending.
		    	if (isStopped()) return -4;
				try {
					// The mail is kept in a static field for the background thread started below
					// to read.
					mailConfig = new MailSender(username, password);
					// Add emails in "To" destiny
					mailConfig.recipients = splitCsv(toEmail);
					mailConfig.from = fromEmail;
					// Add subject
					if (subject.length()>0) {
						mailConfig.subject = subject;
					}
					// Add text
					if (text.length()>0) {
						mailConfig.body = text;
					}
					// Add attached files
					if (attachedFiles.length()>0) {
						int totalFiles = StringUtils.countFields(attachedFiles, ',');
						for (int i=0; i<totalFiles; i++) {
				    		// Each comma-separated name is taken relative to the current directory
				    		// and normalized. For example, "a.txt,b.txt" yields two attachment
				    		// parts.
				    		String newFileName = rootDir+"/"+currentDir+"/"+StringUtils.getField(attachedFiles, i, ',');
				    		newFileName = PathHelper.normalize(newFileName);
							javax.b.d messageBodyPart = new javax.b.b.j();
							javax.a.h source = new javax.a.h(newFileName);
							messageBodyPart.a(new javax.a.d(source));
							messageBodyPart.a(newFileName);
							mailConfig.multipart.a(messageBodyPart);
						}
					}
				} catch (Exception e) {
					Toast.makeText(appContext, resources.getString(R.string.email_could_not_be_sent), Toast.LENGTH_LONG).show();
					return -2;
				}
		    	// Send email trough thread
		    	Thread t = new Thread(new Runnable(){
					@Override
					public final void run() {
						try {
							if (mailConfig != null) {
								boolean emailSent = false;
								// The thread works on this local copy because mailConfig is
								// cleared when the thread finishes and may be replaced by a later
								// sendsmtpemail call.
								MailSender thisMail = mailConfig;
								Properties props = new Properties();
								props.put("mail.smtp.host", thisMail.host);
								if(thisMail.debug) {
							       props.put("mail.debug", "true");
							    }
								if(thisMail.auth) {
							       props.put("mail.smtp.auth", "true");
							    }
							    props.put("mail.smtp.port", thisMail.port);
							    props.put("mail.smtp.socketFactory.port", thisMail.socketFactoryPort);
							    props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
							    props.put("mail.smtp.socketFactory.fallback", "false");
							    // Every field must be non-empty, including subject and body. If
							    // any is empty, nothing is sent, no error code is set and the
							    // result variable keeps the 0 written before the thread started.
							    if (thisMail.user.equals("") ||
							    	thisMail.password.equals("") ||
							    	thisMail.recipients.length<=0 ||
							    	thisMail.from.equals("") ||
							    	thisMail.subject.equals("") ||
							    	thisMail.body.equals("")) emailSent = false;
							    else {
								    javax.b.r session = javax.b.r.a(props,thisMail);
							        javax.b.b.k msg = new javax.b.b.k(session);
							        String nameFrom = new javax.b.b.f(thisMail.from).toString();
							        msg.a("From", nameFrom);
							        // Recipients
							        javax.b.b.f[] destinations = new javax.b.b.f[thisMail.recipients.length];
							        for (int i = 0; i<thisMail.recipients.length; i++) destinations[i] = new javax.b.b.f(thisMail.recipients[i]);
							        javax.b.i.a_2 recipientType = javax.b.b.k.a_2.a;
							        if (recipientType == javax.b.b.k.a_2.e) {
							        	if (destinations.length == 0) {
							        		msg.d("Newsgroups");
							        	} else {
							        		msg.a("Newsgroups", javax.b.b.p.a(destinations));
							        	}
							        } else {
							        	String headerName = javax.b.b.k.b(recipientType);
							        	String addressList = javax.b.b.f.a(destinations);
							        	if (addressList == null) {
							        		msg.d(headerName);
							        	} else {
							        		msg.a(headerName, addressList);
							        	}
							        }
							        // Subject
							        String nameSubject = thisMail.subject;
							    	if (nameSubject == null) {
							            msg.d("Subject");
							        } else {
							            try {
								            msg.a("Subject",
								                javax.b.b.o.a(9,
								                    javax.b.b.o.b(nameSubject)
								                )
								            );
							            } catch (UnsupportedEncodingException uex) {
							                throw new javax.b.j(
							                    "Encoding error", uex);
							            }
							        }
							        // Timestamp
							        Date messageDate = new Date();
							    	msg.a(messageDate);
							        // Message text
							    	javax.b.d messageBodyPart = new javax.b.b.j();
							        messageBodyPart.b(thisMail.body);
							    	thisMail.multipart.a(messageBodyPart);
							    	javax.b.k multipart = thisMail.multipart;
							    	msg.a(new javax.a.d(multipart, multipart.a()));
							    	multipart.a(msg);
							    	// Saves changes before it can be sent
							        msg.b();
							        // Send email
							        javax.b.t.a(msg, msg.a());
							        emailSent = true;
							    }
								// The result variable becomes 1 only after the send call returns
								// without throwing.
								if (emailSent && arrayVars!=null) arrayVars.setNumber(1);
							}
						} catch (Exception e) {
							// Any failure inside the thread is reported through the error code,
							// with the exception text as detail, instead of as a return value.
							setErrorCode(R.string.ERR_ERRORSENDINGEMAIL, e.toString());
						}
						// Both statics are cleared after every attempt, successful or not, so the
						// next call starts without the previous mail or result variable.
						mailConfig = null;
						arrayVars = null;
						scheduleScroll();
					}});
		    	t.start();
				return -3;
			} else errorCode = R.string.ERR_NOEMAILADDRESS;
		}
		setErrorCode(errorCode,null);
		return -4;
	}

	/**
	 * An empty name is rejected, as is any name containing "..", including names like "a..b.txt".
	 */
	private static boolean isValidFileName(String fileName) {
		return (fileName.length() > 0 && !fileName.contains(".."));
	}

	@SuppressLint("InflateParams")
	final class FileListAdapter extends ArrayAdapter<String> {
		private String[] items;
		public FileListAdapter(Context context, int itemLayout, int textViewResourceId, String[] items) {
			super(context, itemLayout, textViewResourceId, items);
			this.items = items;
		}
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.listrowfile, null);
			}
			TextView tt = (TextView) v.findViewById(R.id.tvFileName);
			tt.setText(items[position]);
			tt.setTextSize(20);
			tt.setGravity(Gravity.CENTER);
			tt.setTextColor(Color.GREEN);
			return v;
		}
	}

	final class Bounds {
		int kind;
		int offsetY;
		double scaleX;
		double scaleY;
		Bounds(int kind, int offsetY, double scaleX, double scaleY) {
			this.kind = kind;
			this.offsetY = offsetY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
		}
	}

	@SuppressLint("InflateParams")
	final class TextListAdapter extends ArrayAdapter<String> {
		private String[] items;
		public TextListAdapter(Context context, int itemLayout, int textViewResourceId, String[] items) {
			super(context, itemLayout, textViewResourceId, items);
			this.items = items;
		}
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.listrow, null);
			}
			TextView tt = (TextView) v.findViewById(R.id.tvListText);
			tt.setText(items[position]);
			// The text style is read from Run's static list settings each time a row is bound, so
			// a change applies to rows as they are redrawn.
			tt.setTextSize(Run.listTextSize);
			tt.setTypeface(Run.listTypeface);
			tt.setGravity(Run.listGravity);
			tt.setTextColor(Run.listTextColor);
			return v;
		}
	}
}
