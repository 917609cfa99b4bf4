/*
 * Stand-in for the app's content server, which is not part of this project: a small JDK-only HTTP
 * server on 127.0.0.1 that serves the profile (prepare.json beside this file) and a zip holding a
 * placeholder for every picture and voice that profile implies: solid 640x960 PNGs (a colour per
 * character, a shade per costume and expression, wallpapers opaque, characters a shape over
 * transparency) and short silent WAV data for the voices, under the names of res/values/strings.xml.
 *
 * Run alone: java stubs/contentserver/ContentServer.java [port] [profile]  (8642, the port of
 * API_DOMAIN and RESOURCE_DOMAIN, and stubs/contentserver/prepare.json by default)
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ContentServer {
    public static final int DEFAULT_PORT = 8642;
    public static final Path DEFAULT_PROFILE = Paths.get("stubs", "contentserver", "prepare.json");

    private static final int WIDTH = 640;
    private static final int HEIGHT = 960;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path profile = args.length > 1 ? Paths.get(args[1]) : DEFAULT_PROFILE;
        start(port, profile);
        System.out.println("content server on http://127.0.0.1:" + port + "/ (prepare.json, prepare.zip)");
    }

    /** Serves /prepare.json and the zip named by its android_url until stop(0). */
    public static HttpServer start(int port, Path profilePath) throws IOException {
        byte[] profile = Files.readAllBytes(profilePath);
        String json = new String(profile, StandardCharsets.UTF_8);
        byte[] zip = buildZip(json);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/prepare.json", exchange -> send(exchange, "application/json", profile));
        server.createContext("/" + stringField(json, "android_url"), exchange -> send(exchange, "application/zip", zip));
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Every file the profile implies, named as the app's string resources name them. */
    static byte[] buildZip(String json) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            int wallpapers = intField(json, "Wallpaper_count");
            for (int i = 0; i < wallpapers; i++) {
                put(zip, "wallpaper_" + i + ".png", png(hsv(0.55f + 0.1f * i, 0.35f, 0.9f), false));
            }
            byte[] voice = silentWav();
            List<String> characters = characterObjects(json);
            for (int c = 0; c < characters.size(); c++) {
                String character = characters.get(c);
                String id = stringField(character, "identifiler");
                for (int costume = 0; costume < intField(character, "costume_count"); costume++) {
                    for (int expression = 0; expression < intField(character, "expression_count"); expression++) {
                        int color = hsv(c / 5f, 0.9f - 0.2f * costume, 1f - 0.1f * expression);
                        put(zip, id + "_" + costume + "_" + expression + ".png", png(color, true));
                    }
                }
                List<String> voices = new ArrayList<>();
                for (int i = 0; i < intField(character, "touch_sound_count"); i++) {
                    voices.add("touch_" + i);
                    voices.add("alarm_" + i);
                }
                for (int i = 1; i <= 12; i++) {
                    voices.add("clock_hour_" + i);
                }
                for (int i = 1; i <= 6; i++) {
                    voices.add("clock_tens_" + i);
                    voices.add("clock_tens_just_" + i);
                }
                for (int i = 0; i <= 9; i++) {
                    voices.add("clock_ones_" + i);
                }
                for (String area : new String[] {"aomori", "hiroshima", "kouchi", "hakata"}) {
                    for (int i = 1; i <= 3; i++) {
                        voices.add(area + "_" + i);
                    }
                }
                for (int i = 1; i <= 3; i++) {
                    voices.add("ex" + i);
                }
                voices.addAll(List.of("clock_am", "clock_pm", "clock_end", "app_end", "birthday"));
                for (String name : voices) {
                    put(zip, id + "_" + name + ".mp3", voice);
                }
            }
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /** The character objects of the profile's "characters" array (they hold no nested objects). */
    static List<String> characterObjects(String json) {
        String array = json.substring(json.indexOf("\"characters\""));
        List<String> objects = new ArrayList<>();
        Matcher matcher = Pattern.compile("\\{[^{}]*\\}").matcher(array);
        while (matcher.find()) {
            objects.add(matcher.group());
        }
        return objects;
    }

    static int intField(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*(\\d+)").matcher(json);
        if (!matcher.find()) {
            throw new IllegalArgumentException("profile has no " + name);
        }
        return Integer.parseInt(matcher.group(1));
    }

    static String stringField(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        if (!matcher.find()) {
            throw new IllegalArgumentException("profile has no " + name);
        }
        return matcher.group(1);
    }

    private static int hsv(float hue, float saturation, float value) {
        return java.awt.Color.HSBtoRGB(hue, saturation, value) & 0xffffff;
    }

    /**
     * A 640x960 RGBA PNG: the whole picture in one colour, or (figure) one rectangle of that colour
     * standing on the bottom edge over a transparent ground.
     */
    static byte[] png(int rgb, boolean figure) throws IOException {
        byte[] opaque = {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb, (byte) 0xff};
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(raw, new Deflater(9))) {
            byte[] row = new byte[1 + WIDTH * 4];
            for (int y = 0; y < HEIGHT; y++) {
                for (int x = 0; x < WIDTH; x++) {
                    boolean inside = !figure || (x >= WIDTH / 4 && x < WIDTH * 3 / 4 && y >= HEIGHT / 6);
                    System.arraycopy(inside ? opaque : new byte[4], 0, row, 1 + x * 4, 4);
                }
                out.write(row);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(png);
        data.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream headerData = new DataOutputStream(header);
        headerData.writeInt(WIDTH);
        headerData.writeInt(HEIGHT);
        headerData.write(new byte[] {8, 6, 0, 0, 0});
        chunk(data, "IHDR", header.toByteArray());
        chunk(data, "IDAT", raw.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        out.writeInt(body.length);
        out.write(name);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }

    /** A tenth of a second of silence: 8 kHz, 8-bit mono PCM WAV. */
    static byte[] silentWav() {
        int samples = 800;
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        wav.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
        wav.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int i = 0; i < samples; i++) {
            wav.put((byte) 0x80);
        }
        return wav.array();
    }
}
