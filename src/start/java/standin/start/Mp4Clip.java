/*
 * Builds an MP4 in memory as nested boxes, each an 8-byte size-and-type header around its payload:
 * ftyp, then moov holding one video track, then mdat of zero bytes. Inner boxes are built first
 * and wrapped outward with box and cat. The chunk offset is known only once the ftyp and moov
 * sizes are, so it is patched into the finished array last. The mvhd written here is what
 * DeviceMedia.duration reads back: timescale 1000 and duration seconds * 1000, giving seconds *
 * 1000 ms.
 */
package standin.start;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A small, well-formed MP4 file for the seed's videos: one MPEG-4 video track (720x1280) of one
 * sample a second, moov before mdat (a player can stream it). The samples are filler bytes: the
 * device has no video decoder under Robolectric, so a player parses the file, finds its length and
 * plays it on its clock without pictures, as a phone plays a stream it cannot show.
 */
final class Mp4Clip {
    private Mp4Clip() {
    }

    static byte[] of(int seconds) {
        int sampleSize = 16;
        byte[] esds = box("esds", ByteBuffer.allocate(4 + 5 + 15 + 4).putInt(0)
                .put((byte) 3).put((byte) 22).putShort((short) 1).put((byte) 0)
                .put((byte) 4).put((byte) 17).put((byte) 0x20).put((byte) 0x11).put(new byte[11])
                .put((byte) 5).put((byte) 2).putShort((short) 0x0000).array());
        byte[] mp4v = box("mp4v", cat(ByteBuffer.allocate(78).put(new byte[6]).putShort((short) 1)
                .put(new byte[16]).putShort((short) 720).putShort((short) 1280)
                .putInt(0x00480000).putInt(0x00480000).putInt(0).putShort((short) 1).put(new byte[32])
                .putShort((short) 24).putShort((short) -1).array(), esds));
        // A single stts entry gives seconds samples of 1000 ticks each, which is one second at the
        // timescale of 1000. stsc puts every sample in chunk 1, so stco holds one offset, written
        // as 0 here and patched later, and stsz gives each sample the same 16 bytes.
        byte[] stbl = box("stbl", cat(
                box("stsd", cat(ByteBuffer.allocate(8).putInt(0).putInt(1).array(), mp4v)),
                box("stts", ByteBuffer.allocate(16).putInt(0).putInt(1).putInt(seconds).putInt(1000).array()),
                box("stsc", ByteBuffer.allocate(20).putInt(0).putInt(1).putInt(1).putInt(seconds).putInt(1).array()),
                box("stsz", ByteBuffer.allocate(12).putInt(0).putInt(sampleSize).putInt(seconds).array()),
                box("stco", ByteBuffer.allocate(12).putInt(0).putInt(1).putInt(0).array())));
        byte[] minf = box("minf", cat(box("vmhd", ByteBuffer.allocate(12).putInt(1).array()),
                box("dinf", box("dref", cat(ByteBuffer.allocate(8).putInt(0).putInt(1).array(),
                        box("url ", ByteBuffer.allocate(4).putInt(1).array())))), stbl));
        byte[] mdia = box("mdia", cat(
                box("mdhd", ByteBuffer.allocate(24).putInt(0).putInt(0).putInt(0).putInt(1000)
                        .putInt(seconds * 1000).putShort((short) 0x55c4).putShort((short) 0).array()),
                box("hdlr", ByteBuffer.allocate(25).putInt(0).putInt(0).put(ascii("vide")).put(new byte[13]).array()),
                minf));
        // Durations are in ms, and the nine ints below are the identity display matrix.
        ByteBuffer tkhd = ByteBuffer.allocate(84).putInt(7).putInt(0).putInt(0).putInt(1).putInt(0)
                .putInt(seconds * 1000).put(new byte[16]);
        for (int m : new int[]{0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000}) tkhd.putInt(m);
        // Width and height are 16.16 fixed point, so 720 << 16 means 720.
        tkhd.putInt(720 << 16).putInt(1280 << 16);
        ByteBuffer mvhd = ByteBuffer.allocate(100).putInt(0).putInt(0).putInt(0).putInt(1000)
                .putInt(seconds * 1000).putInt(0x00010000).putShort((short) 0x0100).put(new byte[10]);
        for (int m : new int[]{0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000}) mvhd.putInt(m);
        // The last int is the next free track ID, one past the only track's ID of 1.
        mvhd.put(new byte[24]).putInt(2);
        byte[] ftyp = box("ftyp", cat(ascii("isom"), ByteBuffer.allocate(4).putInt(0x200).array(), ascii("isommp41")));
        byte[] moov = box("moov", cat(box("mvhd", mvhd.array()),
                box("trak", cat(box("tkhd", tkhd.array()), mdia))));
        // the chunk offset (stco's only entry, the last 4 bytes of stbl) points at mdat's payload
        int offset = ftyp.length + moov.length + 8;
        byte[] file = cat(ftyp, moov, box("mdat", new byte[seconds * sampleSize]));
        // ftyp is 8 + 4 + 4 + 8 = 24 bytes. The entry sits 12 bytes past where the stco type
        // starts: past that 4-byte type, the 4-byte version/flags and the 4-byte entry count.
        int stco = ftyp.length + indexOf(moov, ascii("stco")) + 12;
        ByteBuffer.wrap(file).putInt(stco, offset);
        return file;
    }

    /**
     * The size field includes the 8-byte header, so a 4-byte payload gives a 12-byte box.
     */
    private static byte[] box(String type, byte[] payload) {
        return ByteBuffer.allocate(8 + payload.length).putInt(8 + payload.length).put(ascii(type)).put(payload).array();
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static int indexOf(byte[] in, byte[] what) {
        outer:
        for (int i = 0; i + what.length <= in.length; i++) {
            for (int j = 0; j < what.length; j++) if (in[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}
