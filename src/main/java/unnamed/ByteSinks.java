/*
 * Collects a message that arrives as byte chunks and, on finish, turns it into one ErrorEvent.
 * createSink picks the sink from a type byte; callers then call write once per chunk and finish
 * once at the end. ByteArraySink joins the chunks, while Utf8TextSink decodes each chunk on its
 * own with a per-thread decoder and appends the text.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.List;

public class ByteSinks {

	/**
	*	Type 2 is collected as raw bytes, any other type is decoded as UTF-8 text.
	*/
	public static ByteSink createSink(byte dataType) {
		if (dataType == 2) return new ByteArraySink();
		else return new Utf8TextSink();
	}

	public interface ByteSink {
		boolean write(byte[] bytes);
		ErrorEvent finish();
	}

	public static class ByteArraySink implements ByteSink {
		public int size = 0;
		/**
		 * Holds the callers' arrays themselves, not copies, in arrival order; size is their summed
		 * length.
		 */
		public List<byte[]> chunks = new ArrayList<>();

		@Override
		public boolean write(byte[] bytes) {
			chunks.add(bytes);
			size += bytes.length;
			return true;
		}

		@Override
		public ErrorEvent finish() {
			// Copies the chunks back to back: chunks of 3 and 2 bytes give a 5-byte array, with
			// the second written from position 3.
			byte[] output = new byte[size];
			int pos = 0;
			for (int i = 0; i < chunks.size(); i++) {
				byte[] chunk = chunks.get(i);
				System.arraycopy(chunk, 0, output, pos, chunk.length);
				pos += chunk.length;
			}
			return new ErrorEvent(output);
		}
	}

	public static class Utf8TextSink implements ByteSink {
		public StringBuilder text = new StringBuilder();
		public ByteBuffer leftover;

		/**
		 * One decoder per thread, because a CharsetDecoder keeps state and must not be shared
		 * across threads. REPORT makes bad input throw instead of being replaced.
		 */
		public static ThreadLocal<CharsetDecoder> decoders = new ThreadLocal<CharsetDecoder>() {
			@Override
			public CharsetDecoder initialValue() {
				CharsetDecoder decoder = Charset.forName("UTF8").newDecoder();
				decoder.onMalformedInput(CodingErrorAction.REPORT);
				decoder.onUnmappableCharacter(CodingErrorAction.REPORT);
				return decoder;
			}
		};

		public static ThreadLocal<CharsetEncoder> encoders = new ThreadLocal<CharsetEncoder>() {
			@Override
			public CharsetEncoder initialValue() {
				CharsetEncoder encoder = Charset.forName("UTF8").newEncoder();
				encoder.onMalformedInput(CodingErrorAction.REPORT);
				encoder.onUnmappableCharacter(CodingErrorAction.REPORT);
				return encoder;
			}
		};

		public Utf8TextSink() {}

		/**
		*	Appends the decoded chunk to the collected text.
		*	@return false if the chunk is not valid UTF-8.
		*/
		@Override
		public boolean write(byte[] chunk) {
			String chunkString = decode2(chunk);
			if (chunkString != null) {
				text.append(chunkString);
				return true;
			}
			else return false;
		}

		/**
		*	@return null if undecoded bytes are left over, otherwise an ErrorEvent with the collected text
		*/
		@Override
		public ErrorEvent finish() {
			if (leftover != null) {
				return null;
			}
			else {
				return new ErrorEvent(text.toString());
			}
		}

		public final String decode2(byte[] chunk) {
			try {
				ByteBuffer buffer = ByteBuffer.wrap(chunk);
				// decode treats the chunk as complete input. A multi-byte character split across
				// two chunks is therefore reported as malformed, and the write fails.
				return decoders.get().decode(buffer).toString();
			}
			catch (CharacterCodingException ex) {

				return null;
			}
		}
	}
}
