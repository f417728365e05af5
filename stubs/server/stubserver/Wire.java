// Stand-in replacement of the app's project server, for tests and local runs: the wire helpers.
// Decodes url-encoded forms and multipart/form-data bodies (byte-safe), builds WAV tones, and
// reads the plain data file (data.tsv) that holds the starting tasks and offers.
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Wire {
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(\"([^\"]*)\"|[^;\\s]+)");
    private static final Pattern PART_NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");

    private Wire() {
    }

    /** Adds the fields of an application/x-www-form-urlencoded string (or query string). */
    static void form(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /**
     * Splits a multipart/form-data body. Parts with a filename go to files (raw bytes, plus the
     * filename under fields as "name.filename"); the others go to fields, decoded as UTF-8.
     */
    static void multipart(byte[] body, String contentType, Map<String, String> fields, Map<String, byte[]> files) {
        Matcher m = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (!m.find()) throw new IllegalArgumentException("multipart body without a boundary");
        byte[] delim = ("--" + (m.group(2) != null ? m.group(2) : m.group(1))).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd >= 0 && headEnd <= end) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                String name = null, fileName = null;
                for (String line : head.split("\r\n")) {
                    if (!line.toLowerCase().startsWith("content-disposition:")) continue;
                    String value = line.substring(line.indexOf(':') + 1);
                    Matcher n = PART_NAME.matcher(value);
                    if (n.find()) name = n.group(1);
                    Matcher f = FILE_NAME.matcher(value);
                    if (f.find()) fileName = f.group(1);
                }
                int from = Math.min(headEnd + 4, end);
                byte[] content = Arrays.copyOfRange(body, from, end);
                if (name != null && fileName != null) {
                    files.put(name, content);
                    fields.put(name + ".filename", fileName);
                } else if (name != null) {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A mono 16-bit PCM WAV file holding a sine tone. */
    static byte[] wav(double frequency, int sampleRate, double seconds) {
        int samples = (int) (sampleRate * seconds), dataLen = samples * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + dataLen).order(ByteOrder.LITTLE_ENDIAN);
        b.put(ascii("RIFF")).putInt(36 + dataLen).put(ascii("WAVEfmt ")).putInt(16)
                .putShort((short) 1).putShort((short) 1)            // PCM, mono
                .putInt(sampleRate).putInt(sampleRate * 2)           // sample rate, byte rate
                .putShort((short) 2).putShort((short) 16)            // block align, bits per sample
                .put(ascii("data")).putInt(dataLen);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) Math.round(0.4 * Short.MAX_VALUE * Math.sin(2 * Math.PI * frequency * i / sampleRate)));
        }
        return b.array();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * The rows of data.tsv (tab-separated, '#' comments and blank lines skipped), read from the
     * class path beside this class, else from stubs/server/stubserver/data.tsv under the working
     * directory.
     */
    static List<String[]> loadData() {
        String text;
        try (InputStream in = SpeechServer.class.getResourceAsStream("data.tsv")) {
            if (in != null) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } else {
                Path file = Paths.get("stubs", "server", "stubserver", "data.tsv");
                text = Files.readString(file, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("stub server data file data.tsv not found", e);
        }
        List<String[]> rows = new ArrayList<>();
        for (String line : text.split("\r?\n")) {
            if (line.isBlank() || line.trim().startsWith("#")) continue;
            String[] cols = line.split("\t", -1);
            for (int i = 0; i < cols.length; i++) cols[i] = cols[i].trim();
            rows.add(cols);
        }
        return rows;
    }
}
