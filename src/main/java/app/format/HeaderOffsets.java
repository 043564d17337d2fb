/*
 * One shared table of nineteen candidate header positions, from 4096 to 1048576 bytes, all
 * multiples of 4096, with gaps that widen as the offset grows.
 */
package app.format;

/**
 * The offsets at which a protected file's header block (HeaderSignature) may start, ascending:
 * FileSecureHelper probes them in order and stops at the first one past the end of the file.
 * 0 is not among them (a header at 0 would read as "not protected").
 */
public class HeaderOffsets {

	public static final int[] offsets = {
			4096, 8192, 12288, 16384, 20480, 24576, 28672, 32768,
			40960, 49152, 57344, 65536, 81920, 98304, 131072, 196608,
			262144, 524288, 1048576
	};
}
