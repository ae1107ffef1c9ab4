/*
 * A JUnit entry point that turns a text script into Host actions. run reads the file named by the
 * system property "script" and builds one Host. It skips blank lines and lines starting with #,
 * replaces $files with the app's files directory, parses each remaining line as JSON and
 * dispatches it by the first key that matches. Returned values are printed, and a RuntimeException
 * from a step is printed while the script goes on. The page is destroyed once the last line has
 * run.
 */
package host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * The start: plays the host of the plug-ins and runs a script, one JSON line at a time.
 * mvn -q test -Dtest=PluginHost -Dscript=FILE   (line format: README.md)
 */
@RunWith(RobolectricTestRunner.class)
public class PluginHost {

    @Test
    public void run() throws IOException {
        String script = System.getProperty("script");
        if (script == null) {
            System.out.println("usage: mvn -q test -Dtest=PluginHost -Dscript=FILE");
            // Returning instead of failing lets an ordinary test run pass when no script is given.
            return;
        }
        Host host = new Host();
        String files = host.app.getFilesDir().getAbsolutePath();
        for (String line : Files.readAllLines(new File(script).toPath())) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // The substitution is plain text anywhere in the line, so "$files/a.wav" names a file
            // under the app's files directory.
            JSONObject step = JSON.parseObject(line.replace("$files", files));
            try {
                run(host, step);
            } catch (RuntimeException e) {
                // Only runtime errors are caught, which includes the IllegalStateException that
                // make produces. An IOException from writing a file ends the whole run.
                System.out.println("  error " + e);
            }
        }
        host.destroy();
    }

    private static void run(Host host, JSONObject step) throws IOException {
        // A line without args calls a method that takes none.
        Object[] args = step.containsKey("args") ? step.getJSONArray("args").toArray() : new Object[0];
        // Keys are tested in this order. A component line also carries ref, so component has to be
        // checked before ref, and a line holding both module and ref counts as a module call.
        if (step.containsKey("module")) {
            print(host.call(step.getString("module"), step.getString("method"), args));
        } else if (step.containsKey("component")) {
            host.component(step.getString("component"), step.getString("ref"));
        } else if (step.containsKey("ref")) {
            print(host.callComponent(step.getString("ref"), step.getString("method"), args));
        } else if (step.containsKey("step")) {
            // The value is the cumulative step total the sensor reports.
            host.step(step.getFloatValue("step"));
        } else if (step.containsKey("gps")) {
            JSONArray at = step.getJSONArray("gps");
            host.gps(at.getDoubleValue(0), at.getDoubleValue(1));
        } else if (step.containsKey("gpsOn")) {
            host.gpsEnabled(step.getBooleanValue("gpsOn"));
        } else if (step.containsKey("grant") || step.containsKey("deny")) {
            // If a line has both keys, grant wins.
            boolean grant = step.containsKey("grant");
            host.answerPermission(step.getString(grant ? "grant" : "deny"), grant);
        } else if (step.containsKey("wait")) {
            host.advance(step.getLongValue("wait"));
        } else if (step.containsKey("file")) {
            // A missing bytes or wavMs reads as 0, so a line with neither writes an empty file.
            writeFile(new File(step.getString("file")), step.getIntValue("bytes"), step.getIntValue("wavMs"));
        } else {
            System.out.println("  unknown line");
        }
    }

    private static void print(Object returned) {
        // Void methods return null and print nothing.
        if (returned != null) {
            System.out.println("  = " + JSON.toJSONString(returned));
        }
    }

    /** A file to work on: "bytes" bytes of data, or with "wavMs" a 16-bit mono 8 kHz WAV of that length. */
    private static void writeFile(File file, int bytes, int wavMs) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (wavMs > 0) {
                // 8000 samples a second at 2 bytes each: 1500 ms gives 24000 bytes. The product
                // stays within int range only up to 134217 ms.
                int data = 8000 * 2 * wavMs / 1000;
                ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
                // Standard 44-byte PCM WAV header: RIFF size 36 + data, a 16-byte fmt chunk,
                // format 1, 1 channel, 8000 Hz, 16000 bytes a second, block align 2, 16 bits, then
                // the data size.
                header.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16)
                        .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                        .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
                out.write(header.array());
                // With wavMs set, the given bytes value is ignored and the body becomes data bytes
                // of silence.
                bytes = data;
            }
            out.write(new byte[bytes]);
        }
        System.out.println("  wrote " + file + " (" + file.length() + " bytes)");
    }
}
