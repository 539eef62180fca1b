/*
 * decodeStream reads the whole stream and walks the GIF block structure: the 13-byte header gives
 * the size and the global colour table, then extension and image blocks are stepped over up to the
 * trailer, adding up each graphic control delay. The other methods return those fields, setTime
 * stores the time that tests read back, and draw leaves the canvas untouched.
 */
package com.cyvolio.xlgameass.customview;

import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Test stand-in for the native GIF decoder and renderer behind android.graphics.Movie, which
 * Robolectric lacks: it reads the GIF's size and the sum of its frame delays, draws nothing and
 * keeps the time of the frame last set. latest is the movie decoded last.
 */
@Implements(Movie.class)
public class ShadowMovie {

	/**
	 * Set on each successful decode, so the next decode replaces it.
	 */
	public static ShadowMovie latest;

	public int width;
	public int height;
	public int duration;
	/**
	 * Stays -1 until setTime is first called.
	 */
	public int time = -1;

	@Implementation
	protected static Movie decodeStream(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = is.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		byte[] b = out.toByteArray();
		// Fewer than 13 bytes or no GIF signature returns null with latest left unchanged.
		if (b.length < 13 || b[0] != 'G' || b[1] != 'I' || b[2] != 'F') {
			return null;
		}
		// The movie is created through its constructor taking a long, and its shadow receives the
		// parsed values.
		Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
		ShadowMovie shadow = Shadow.extract(movie);
		shadow.width = u16(b, 6);
		shadow.height = u16(b, 8);
		// Bit 7 of the header's packed byte at offset 10 says whether a global colour table
		// follows the 13-byte header.
		int p = 13 + colourTableSize(b[10]);
		// In GIF, 0x3B ends the file, 0x21 starts an extension and 0x2C an image descriptor; any
		// other byte stops the walk, keeping the duration summed so far.
		while (p < b.length && (b[p] & 0xff) != 0x3B) {
			if ((b[p] & 0xff) == 0x21) {
				if ((b[p + 1] & 0xff) == 0xF9) {
					// In a graphic control extension the delay sits four bytes in, counted in
					// hundredths of a second: a delay of 10 adds 100 ms.
					shadow.duration += u16(b, p + 4) * 10;
				}
				p = skipSubBlocks(b, p + 2);
			} else if ((b[p] & 0xff) == 0x2C) {
				// After the 10-byte image descriptor and its local colour table comes one byte of
				// LZW minimum code size, then the data sub-blocks.
				p = skipSubBlocks(b, p + 11 + colourTableSize(b[p + 9]));
			} else {
				break;
			}
		}
		latest = shadow;
		return movie;
	}

	private static int u16(byte[] b, int p) {
		// Little-endian: bytes 0x2C then 0x01 give 300.
		return (b[p] & 0xff) | (b[p + 1] & 0xff) << 8;
	}

	private static int colourTableSize(byte flags) {
		// Flags 0x87 mean a table is present with 2^(7+1) = 256 colours of 3 bytes, so 3 << 8 =
		// 768 bytes.
		return (flags & 0x80) != 0 ? 3 << ((flags & 7) + 1) : 0;
	}

	private static int skipSubBlocks(byte[] b, int p) {
		// Each sub-block starts with its length byte and a zero length ends the chain; the result
		// is the index just past that zero, or past the end if the data runs out, which ends the
		// outer walk.
		while (p < b.length && b[p] != 0) {
			p += (b[p] & 0xff) + 1;
		}
		return p + 1;
	}

	@Implementation
	protected int width() {
		return width;
	}

	@Implementation
	protected int height() {
		return height;
	}

	@Implementation
	protected int duration() {
		return duration;
	}

	@Implementation
	protected boolean setTime(int relativeMilliseconds) {
		time = relativeMilliseconds;
		return true;
	}

	@Implementation
	protected void draw(Canvas canvas, float x, float y, Paint paint) {
	}
}
