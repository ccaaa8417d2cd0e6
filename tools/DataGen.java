/*
 * Builds the game's binary data files from text sources. main first fills the static tables:
 * catalogue.txt maps each entry index to a split line naming its kind and parameters, strings.txt
 * fills named string tables, and teams.txt fills team lines and their player lines. It then calls
 * entry() for indices 0 to 176 in order, cutting the results into the group files by GROUPS and
 * writing each entry's length as a varint before it. Catalogue lines beginning with "/" become
 * separate files, and terrain.mda comes from terrain.txt. entry(), sprite(), size() and png() read
 * the tables, so main must parse all three sources before any of them run.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Builds the game's data files from the readable sources in src/main/data (see catalogue.txt):
 * java tools/DataGen.java src/main/data target/classes
 * writes the group files "0".."20", "95".."99" and "terrain.mda" into the output folder.
 */
public class DataGen {
    /**
     * Entry counts per group file. Group g takes the next GROUPS[g] entries, and the counts sum to
     * 177, the size of cat and sub. File "12" therefore holds entries 78 to 108.
     */
    static final int[] GROUPS = {16, 11, 10, 1, 1, 1, 1, 5, 3, 13, 6, 10, 31, 11, 30, 3, 4, 5, 3, 9, 3};
    // Font modules in glyph order (charToFontIndex); 48 and 53 are never reached.
    static final String GLYPHS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789$().,/\"'-+=:;?!@&%#*<";
    /**
     * modules() and png() both measure advances with this font, so the module x offsets in
     * sprite() line up with the glyphs that png() draws.
     */
    static final Font FONT = new Font(Font.DIALOG, Font.PLAIN, 9);
    static final int FONT_HEIGHT = 9, BASELINE = 8;
    // Roster bit widths, high bits first: the 12 bytes of every player, then 9 more for pitchers.
    static final int[] BATTER = {1, 5, 5, 5, 5, 4, 7, 7, 6, 10, 9, 6, 2, 8, 8, 8};
    static final int[] PITCHER = {7, 8, 5, 5, 7, 6, 5, 5, 5, 5, 5, 1, 8};

    /**
     * cat[i] is the split catalogue line whose range covers entry i. sub[i] is i's place in that
     * range, which picks a palette colour or a team's names or roster.
     */
    static String[][] cat = new String[177][];
    static int[] sub = new int[177];
    static List<String[]> extra = new ArrayList<>();
    static Map<String, List<String>> strings = new HashMap<>();
    static List<String[]> teams = new ArrayList<>();
    static List<List<String>> players = new ArrayList<>();
    static Path in, out;

    public static void main(String[] args) throws Exception {
        in = Path.of(args[0]);
        out = Path.of(args[1]);
        Files.createDirectories(out);
        // A first token "4-7" gives entries 4 to 7 the same line with sub 0 to 3, and "9" fills
        // only entry 9. If ranges overlap, the later line wins.
        for (String line : lines("catalogue.txt")) {
            String[] a = line.split(" ");
            if (a[0].startsWith("/")) {
                extra.add(a);
                continue;
            }
            String[] r = a[0].split("-");
            int first = Integer.parseInt(r[0]), last = Integer.parseInt(r[r.length - 1]);
            for (int i = first; i <= last; i++) {
                cat[i] = a;
                sub[i] = i - first;
            }
        }
        String table = null;
        // This file is read whole rather than through lines(), so blank and "#" lines become
        // strings of the current table.
        for (String line : Files.readAllLines(in.resolve("strings.txt"))) {
            if (line.startsWith("@")) strings.put(table = line.substring(1), new ArrayList<>());
            else strings.get(table).add(line);
        }
        for (String line : lines("teams.txt")) {
            if (line.startsWith("TEAM ")) {
                // The limit of 9 keeps everything after the eighth space in t[8], so that field
                // may contain spaces.
                teams.add(line.split(" ", 9));
                players.add(new ArrayList<>());
            } else players.get(players.size() - 1).add(line.trim());
        }
        int index = 0;
        // index keeps counting across groups and does not restart in each file.
        for (int g = 0; g < GROUPS.length; g++) {
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            for (int n = 0; n < GROUPS[g]; n++, index++) {
                byte[] e = entry(index);
                varint(file, e.length);
                file.write(e);
            }
            Files.write(out.resolve("" + g), file.toByteArray());
        }
        // The "/" is stripped to form the file name. Every kind other than "screen" is built as
        // tiles.
        for (String[] a : extra) Files.write(out.resolve(a[0].substring(1)), a[1].equals("screen") ? screen(a) : tiles(a));
        Files.write(out.resolve("terrain.mda"), terrain());
    }

    static List<String> lines(String name) throws IOException {
        List<String> l = new ArrayList<>();
        for (String s : Files.readAllLines(in.resolve(name))) if (!s.isBlank() && !s.startsWith("#")) l.add(s);
        return l;
    }

    /** One entry: the type byte (0 raw, 3 string table, 4 PNG), then its data. */
    static byte[] entry(int i) throws Exception {
        String[] a = cat[i];
        int k = sub[i];
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // An unknown kind writes only the type byte 0.
        switch (a[1]) {
            case "sprite": case "font": b.write(0); b.write(sprite(a)); break;
            case "png": b.write(4); b.write(png(a[2], rgb(a[3]))); break;
            case "pix": {
                int[] s = size(a[2]);
                // Width and height are written as 16-bit little-endian values, followed by one
                // zero byte per pixel.
                b.write(0); short16(b, s[0]); short16(b, s[1]); b.write(new byte[s[0] * s[1]]);
                break;
            }
            // k picks the kth colour after the kind, so the line "20-22 palette A B C" gives entry
            // 21 colour B. Alpha is forced to FF.
            case "palette": b.write(0); int32(b, 0xFF000000 | rgb(a[2 + k])); break;
            // The table is named by a[2], or else by the entry's own index in decimal.
            case "text": b.write(3); strings(b, strings.get(a.length > 2 ? a[2] : "" + i)); break;
            case "teams": {
                List<String> l = new ArrayList<>();
                // All t[8] fields come first, then all t[1] fields. With 10 teams, string 13 is
                // t[1] of team 3.
                for (String[] t : teams) l.add(t[8]);
                for (String[] t : teams) l.add(t[1]);
                b.write(3); strings(b, l);
                break;
            }
            case "names": {
                List<String> l = new ArrayList<>();
                // This strips the leading digits and spaces, the numbers that roster() parses from
                // the same line, and leaves what follows.
                for (String p : players.get(k)) l.add(p.replaceFirst("^[\\d ]+", ""));
                b.write(3); strings(b, l);
                break;
            }
            // Each team gives five bytes, from fields 2 to 6.
            case "ratings": b.write(0); for (String[] t : teams) for (int n = 2; n < 7; n++) b.write(Integer.parseInt(t[n])); break;
            case "uniforms": b.write(0); for (String[] t : teams) b.write(Integer.parseInt(t[7])); break;
            case "roster": b.write(0); b.write(roster(players.get(k))); break;
            case "midi": b.write(0); b.write(midi()); break;
            case "wav": b.write(0); b.write(wav()); break;
            default: b.write(0); break;
        }
        return b.toByteArray();
    }

    /** Sprite.parse layout: id, 0, module/frame/animation counts, modules, frames, animations. */
    static byte[] sprite(String[] a) {
        int[][] mods = modules(a);
        boolean font = a[1].equals("font");
        // For a sprite, a[4] is the frame count and a[5] "AxL" means A animations of L frames
        // each. A font has neither, and a[4] to a[6] are not read for it.
        int frames = font ? 0 : Integer.parseInt(a[4]), len = font ? 0 : size(a[5])[1], anims = font ? 0 : size(a[5])[0];
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(Integer.parseInt(a[2])); b.write(0); b.write(mods.length); b.write(frames); b.write(anims);
        int x = 0;
        for (int[] m : mods) {
            // Each module's x is the sum of the widths before it, so the modules sit in one row,
            // the layout that size("@N") measures. Widths 8, 8 and 16 give x values 0, 8 and 16.
            b.write(0); b.write(m[0]); b.write(m[1]); short16(b, x); short16(b, 0);
            x += m[0];
        }
        for (int f = 0; f < frames; f++) {
            // When there are more frames than modules, the frames cycle through the modules.
            int[] m = mods[f % mods.length];
            // Duration 2 ticks, one part: the module centred, or standing on the anchor with "b".
            b.write(2); b.write(1);
            // Negative offsets are written as two's-complement bytes. A 16x10 module gives -8, -5,
            // or -8, -10 with "b".
            b.write(-m[0] / 2); b.write(a[6].equals("b") ? -m[1] : -m[1] / 2); b.write(f % mods.length); b.write(0);
        }
        for (int n = 0; n < anims; n++) {
            b.write(len);
            // Animation n plays frames n*L up to n*L+L-1, taken modulo the frame count. With 5
            // frames and L=4, animation 1 is 4, 0, 1, 2.
            for (int f = 0; f < len; f++) b.write((n * len + f) % frames);
        }
        return b.toByteArray();
    }

    /** Module sizes {w, h}: "count*WxH,..." for a sprite, the glyph advances for a font. */
    static int[][] modules(String[] a) {
        List<int[]> l = new ArrayList<>();
        if (a[1].equals("font")) {
            FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(FONT);
            for (char c : GLYPHS.toCharArray()) l.add(new int[] {fm.charWidth(c), FONT_HEIGHT});
        } else {
            // "2*8x8,1*16x4" yields [8,8], [8,8] and [16,4].
            for (String m : a[3].split(",")) {
                String[] p = m.split("\\*");
                for (int n = Integer.parseInt(p[0]); n > 0; n--) l.add(size(p[1]));
            }
        }
        return l.toArray(new int[0][]);
    }

    /** "WxH", or "@N" for the sheet of entry N: its modules side by side. */
    static int[] size(String s) {
        if (!s.startsWith("@")) {
            String[] p = s.split("x");
            return new int[] {Integer.parseInt(p[0]), Integer.parseInt(p[1])};
        }
        int w = 0, h = 0;
        // For the modules in that example, the sheet size is 32x8.
        for (int[] m : modules(cat[Integer.parseInt(s.substring(1))])) {
            w += m[0];
            h = Math.max(h, m[1]);
        }
        return new int[] {w, h};
    }

    /** A flat image; a font sheet instead gets its glyphs in this colour on a clear ground. */
    static byte[] png(String size, int rgb) throws IOException {
        int[] s = size(size);
        BufferedImage img = new BufferedImage(s[0], s[1], BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        // Glyphs are drawn on the ARGB image's transparent ground, stepping x by the same advances
        // modules() uses. Any other size is filled with the colour, opaque because new Color(int)
        // ignores the top byte.
        if (size.startsWith("@") && cat[Integer.parseInt(size.substring(1))][1].equals("font")) {
            g.setFont(FONT);
            int x = 0;
            for (char c : GLYPHS.toCharArray()) {
                g.drawString("" + c, x, BASELINE);
                x += g.getFontMetrics().charWidth(c);
            }
        } else g.fillRect(0, 0, s[0], s[1]);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    static void strings(ByteArrayOutputStream b, List<String> l) {
        varint(b, l.size());
        for (String s : l) {
            // The count from length() is written before the bytes from getBytes().
            varint(b, s.length());
            b.writeBytes(s.getBytes());
        }
    }

    /** 20 players packed by the bit widths, high bits first. */
    static byte[] roster(List<String> team) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        long acc = 0;
        int bits = 0;
        // Players from index 11 on also carry the 13 pitcher fields, read from the line's leading
        // numbers in order.
        for (int p = 0; p < team.size(); p++) {
            String[] v = team.get(p).split(" +");
            for (int n = 0; n < BATTER.length + (p >= 11 ? PITCHER.length : 0); n++) {
                int w = n < BATTER.length ? BATTER[n] : PITCHER[n - BATTER.length], x = Integer.parseInt(v[n]);
                // This rejects any value that needs more than w bits, and any negative value,
                // since x >> w is then -1.
                if (x >> w != 0) throw new IllegalArgumentException("teams.txt: " + x + " does not fit " + w + " bits");
                // Only the low bits of acc matter. bits drops below 8 after each flush and no
                // width exceeds 10, so bits lost from the top of the long are never written.
                // Because 96 and 72 are whole bytes, every player ends on a byte boundary: 11
                // batters and 9 pitchers take 11*12+9*21 = 321 bytes.
                acc = acc << w | x;
                // After a 1-bit 1 and a 5-bit 3, acc is 100011 with 6 bits and nothing is written.
                // The next 5-bit field raises bits to 11, and the top 8 of them are written.
                for (bits += w; bits >= 8; bits -= 8) b.write((int) (acc >> (bits - 8)));
            }
        }
        return b.toByteArray();
    }

    /** A standard MIDI file with one track that only waits one beat. */
    static byte[] midi() {
        // The header gives length 6, format 0, one track and a division of 0x01E0, which is 480
        // ticks per beat. The track holds delta 0x83 0x60 (3*128+96 = 480), then the end-of-track
        // event.
        return new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 1, (byte) 0xE0,
            'M', 'T', 'r', 'k', 0, 0, 0, 5, (byte) 0x83, 0x60, (byte) 0xFF, 0x2F, 0};
    }

    /** 0.1 s of silence: PCM WAV, 8000 Hz, 8 bits, mono. */
    static byte[] wav() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The RIFF size counts the 36 header bytes that follow it plus 800 data bytes.
        b.writeBytes("RIFF".getBytes()); int32le(b, 36 + 800);
        b.writeBytes("WAVEfmt ".getBytes()); int32le(b, 16); short16(b, 1); short16(b, 1);
        // Byte rate 8000 is 8000 Hz times 1 channel times 1 byte, and the block align is 1.
        int32le(b, 8000); int32le(b, 8000); short16(b, 1); short16(b, 8);
        b.writeBytes("data".getBytes()); int32le(b, 800);
        // 0x80 is the midpoint of unsigned 8-bit PCM, which is silence. 800 samples at 8000 Hz
        // last 0.1 s.
        for (int n = 0; n < 800; n++) b.write(0x80);
        return b.toByteArray();
    }

    /** loadPaletteImage's format: colour count, ARGB4444 colours, width, height, pixels. */
    static byte[] screen(String[] a) {
        int[] s = size(a[2]);
        int c = rgb(a[3]);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(1);
        // This keeps the top nibble of each channel and sets alpha to F, so 0x336699 becomes
        // 0xF369.
        short16(b, 0xF000 | (c >> 12 & 0xF00) | (c >> 8 & 0xF0) | (c >> 4 & 0xF));
        short16(b, s[0]); short16(b, s[1]);
        // Every pixel is index 0, the single colour.
        b.write(new byte[s[0] * s[1]], 0, s[0] * s[1]);
        return b.toByteArray();
    }

    static byte[] tiles(String[] a) throws IOException {
        // Each colour from a[2] on becomes a 12x12 square, placed left to right, so three colours
        // make a 36x12 strip.
        BufferedImage img = new BufferedImage(12 * (a.length - 2), 12, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        for (int n = 2; n < a.length; n++) {
            g.setColor(new Color(rgb(a[n])));
            g.fillRect(12 * (n - 2), 0, 12, 12);
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    /** readArray's format: 3 lengths (layers, rows, columns; 16-bit LE), then the bytes. */
    static byte[] terrain() throws IOException {
        List<String> map = lines("terrain.txt");
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The leading 3 is the number of lengths that follow. The column count comes from the
        // first row.
        b.write(3); short16(b, 2); short16(b, map.size()); short16(b, map.get(0).length());
        for (int layer = 0; layer < 2; layer++)
            for (String row : map) for (char c : row.toCharArray()) b.write(".:X".indexOf(c));
        return b.toByteArray();
    }

    static int rgb(String hex) {
        return Integer.parseInt(hex, 16);
    }

    /** 7 bits a byte, most significant first; the high bit marks "more follow". */
    static void varint(ByteArrayOutputStream b, int v) {
        int shift = 0;
        while (v >>> (shift + 7) != 0) shift += 7;
        for (; shift > 0; shift -= 7) b.write(0x80 | v >>> shift & 0x7F);
        b.write(v & 0x7F);
    }

    static void short16(ByteArrayOutputStream b, int v) {
        // The low byte comes first, and write keeps only the low 8 bits of each value.
        b.write(v);
        b.write(v >> 8);
    }

    static void int32le(ByteArrayOutputStream b, int v) {
        short16(b, v);
        short16(b, v >> 16);
    }

    static void int32(ByteArrayOutputStream b, int v) {
        // The bytes are big-endian here, unlike short16 and int32le. This is used for the palette
        // colour.
        b.write(v >> 24); b.write(v >> 16); b.write(v >> 8); b.write(v);
    }
}
