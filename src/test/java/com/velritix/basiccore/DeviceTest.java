package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /** Starts the program and lets it run until it waits for the device. */
    private static BasicRunner begin(String program) throws Exception {
        File f = File.createTempFile("prog", ".bas");
        Files.write(f.toPath(), program.getBytes(StandardCharsets.UTF_8));
        BasicRunner r = new BasicRunner();
        r.start(new Intent().putExtra(BasicRunner.FILENAME, f.getAbsolutePath()));
        r.runUntilStopped(500);
        return r;
    }

    @Test
    public void sensorEventReadByGetAccelerometer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(acc);
        BasicRunner r = begin("SENSORS ON\nWAIT 1000\nA() = GETACCELEROMETER()\n"
                + "PRINT A(0); \" \"; A(1); \" \"; A(2)\nSENSORS OFF\nEND\n");
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(acc).setValues(new float[] {0.5f, -1.25f, 9.75f}).build());
        r.runUntilStopped(20000);
        assertEquals("0.5 -1.25 9.75\n", r.screen());
    }

    /** Each reader returns what its own sensor type sent, and GETSENSORS names the sensors. */
    @Test
    public void eachSensorFunctionReadsItsOwnSensor() throws Exception {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        int[] types = {Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ORIENTATION,
                Sensor.TYPE_LIGHT, Sensor.TYPE_PRESSURE, Sensor.TYPE_PROXIMITY, Sensor.TYPE_AMBIENT_TEMPERATURE};
        Sensor[] sensors = new Sensor[types.length];
        for (int i = 0; i < types.length; i++) {
            sensors[i] = ShadowSensor.newInstance(types[i]);
            shadowOf(sensors[i]).setName("s" + i);
            shadowOf(sm).addSensor(sensors[i]);
        }
        BasicRunner r = begin("SENSORS ON\nWAIT 1000\nG() = GETGYROSCOPE()\nM() = GETMAGNETICFIELD()\n"
                + "O() = GETORIENTATION()\nS$() = GETSENSORS()\nPRINT G(0); \" \"; M(0); \" \"; O(0)\n"
                + "PRINT GETLIGHT(); \" \"; GETPRESSURE(); \" \"; GETPROXIMITY(); \" \"; GETTEMPERATURE()\n"
                + "FOR I = 0 TO 6\nPRINT S$(I); \" \";\nNEXT I\nEND\n");
        for (int i = 0; i < types.length; i++)
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors[i]).setValues(new float[] {i + 1, 0, 0}).build());
        r.runUntilStopped(20000);
        String[] lines = r.screen().split("\n");
        assertEquals("1 2 3", lines[0]);
        assertEquals("4 5 6 7", lines[1]);
        String[] names = lines[2].trim().split(" ");
        Arrays.sort(names);
        assertEquals("[s0, s1, s2, s3, s4, s5, s6]", Arrays.toString(names));
    }

    @Test
    public void simulatedLocationReadByGetLatitude() throws Exception {
        BasicRunner r = begin("GPS ON\nWAIT 1000\n"
                + "PRINT GETGPSSTATUS(); \" \"; GETLATITUDE(); \" \"; GETLONGITUDE()\nGPS OFF\nEND\n");
        LocationManager lm = (LocationManager) r.activity.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(48.25);
        l.setLongitude(16.5);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
        r.runUntilStopped(20000);
        assertEquals("4 48.25 16.5\n", r.screen());
    }

    @Test
    public void scanBarcodeResultLandsInVariables() throws Exception {
        BasicRunner r = begin("SCANBARCODE \"QR_CODE_MODE\", F$, T$\nPRINT F$; \"|\"; T$\nEND\n");
        ShadowActivity.IntentForResult scan = shadowOf(r.activity).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        shadowOf(r.activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "hello").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        r.runUntilStopped(20000);
        assertEquals("QR_CODE|hello\n", r.screen());
    }

    /** The camera delivers its picture however the shot is asked for. */
    @Implements(Camera.class)
    public static class ShutterShadow extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            takePicture(shutter, raw, jpeg);
        }
    }

    @Test
    @Config(shadows = ShutterShadow.class)
    public void takePhotoAutoSavesThroughAutomaticCamera() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        File photo = new File(Environment.getExternalStorageDirectory(), "Velritix.Basic/Data/q.jpg");
        photo.getParentFile().mkdirs();
        BasicRunner r = begin("TAKEPHOTOAUTO \"q.jpg\", 2, 90, 25\nPRINT \"taken\"\nEND\n");
        ShadowActivity.IntentForResult shot = shadowOf(r.activity).getNextStartedActivityForResult();
        assertEquals(42420004, shot.requestCode);
        AutomaticCamera cam = Robolectric.buildActivity(AutomaticCamera.class, shot.intent).setup().get();
        SurfaceView view = cam.findViewById(R.id.surface_camera);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
            c.surfaceChanged(holder, 0, 640, 480);
        }
        // Left before the shot: the camera is let go and no picture is taken; back again, it is.
        Camera first = ReflectionHelpers.getField(cam, "camera");
        for (SurfaceHolder.Callback c : holder.getCallbacks())
            c.surfaceDestroyed(holder);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shadowOf(first).isReleased());
        assertFalse(cam.isFinishing());
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
            c.surfaceChanged(holder, 0, 640, 480);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(cam.isFinishing());
        shadowOf(r.activity).receiveResult(shot.intent, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
        r.runUntilStopped(20000);
        assertEquals("taken\n", r.screen());
        assertTrue(photo.length() > 0);
    }

    /** A device with no back-facing camera, where Camera.open() gives null. */
    @Implements(Camera.class)
    public static class NoBackCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            return null;
        }
    }

    @Test
    @Config(shadows = NoBackCamera.class)
    public void automaticCameraCancelsWithoutABackCamera() throws Exception {
        BasicRunner r = begin("TAKEPHOTOAUTO \"q.jpg\", 2, 90, 25\nPRINT \"back\"\nEND\n");
        ShadowActivity.IntentForResult shot = shadowOf(r.activity).getNextStartedActivityForResult();
        AutomaticCamera cam = Robolectric.buildActivity(AutomaticCamera.class, shot.intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) cam.findViewById(R.id.surface_camera)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks())
            c.surfaceCreated(holder);
        assertTrue(cam.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cam).getResultCode());
        shadowOf(r.activity).receiveResult(shot.intent, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
        r.runUntilStopped(20000);
        assertEquals("back\n", r.screen());
    }

    @Test
    public void clipboardAndBattery() throws Exception {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 255)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3900)
                .putExtra(BatteryManager.EXTRA_SCALE, 1000)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        BasicRunner r = BasicRunner.runText("SETCLIPBOARD \"abc\"\nPRINT GETCLIPBOARD$()\nVIBRATE 200\n"
                + "PRINT GETBATTERYLEVEL(); \" \"; GETBATTERYSTATUS(); \" \"; GETBATTERYTEMP(); \" \"; GETBATTERYVOLTS(); \" \"; GETBATTERYSCALE()\nEND\n");
        assertEquals("abc\n80 2 25.5 3.9 1000\n", r.screen());
        assertEquals(200, shadowOf((Vibrator) r.activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    /** A lock left on at a program's end is released, and the next program can take it again. */
    @Test
    public void wakeLockTakenAgainByTheNextProgram() throws Exception {
        BasicRunner.runText("WAKELOCK PARTIAL\nEND\n");
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        begin("WAKELOCK PARTIAL\nWAIT 1000\nEND\n");
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
