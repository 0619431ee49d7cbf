/*
 * Holds the shared buffers, offsets, totals and checksum for a zlib-style compressor and
 * decompressor, and hands the real work to DeflateEngine and InflateEngine. Callers set the input
 * and output fields, call the matching init method, call inflate or deflate repeatedly, then call
 * the end method. The engines move bytes through readInput and flushPending, which advance the
 * public offsets and totals. Operations called before init or after end return Z_STREAM_ERROR.
 */
package com.elrorio.inet;

public final class ZlibStream {

    // Sabitler

    private static final int DEFAULT_WINDOW_BITS = 15;

    private static final int MAX_WINDOW_BITS = 15;

    private static final int Z_NO_FLUSH = 0;

    private static final int Z_PARTIAL_FLUSH = 1;

    private static final int Z_SYNC_FLUSH = 2;

    private static final int Z_FULL_FLUSH = 3;

    private static final int Z_FINISH = 4;

    private static final int BEST_COMPRESSION = 9;

    // iade kodları

    private static final int Z_OK = 0;

    private static final int Z_STREAM_END = 1;

    private static final int Z_NEED_DICT = 2;

    private static final int Z_ERRNO = -1;

    private static final int Z_STREAM_ERROR = -2;

    private static final int Z_DATA_ERROR = -3;

    private static final int Z_MEM_ERROR = -4;

    private static final int Z_BUF_ERROR = -5;

    private static final int Z_VERSION_ERROR = -6;

    // Genel alanlar:

    // okunan toplam girdi baytı sayısı
    public long totalInput;
    // çıkış arabellek bayt dizisi
    public byte[] outputBuffer;
    // çıkış arabelleğindeki bir sonraki yazma ofseti
    public int outputOffset;
    // çıkış arabelleğindeki kullanılabilir boş alan
    public int outputAvail;

    // üretilen toplam çıktı sayısı
    public long totalOutput;

    public String message;
    
    // zlib sıkıştırıcısının iç durumu
    DeflateEngine deflateState;
    // zlib açıcısının iç durumu
    InflateEngine inflateState;

    int strategy;

    // okunan girdi verisinin kontrol toplamı
    public long adler;

    // girdi arabelleği
    public byte[] inputBuffer;
    // girdi arabelleğindeki bir sonraki okuma ofseti
    public int inputOffset;
    // girdi arabelleğinde okunmayı bekleyen bayt sayısı
    public int inputAvail;
    
    /**
     * Used by readInput to fold newly read input into adler.
     */
    InputChecksum checksum = new InputChecksum();

    public static int instanceCount;
    
	/**
	 * Replaces any existing inflate engine with a new one; the return code comes from the new
	 * engine's init.
	 */
	public int inflateInitWindow(int windowSize) {
		inflateState = new InflateEngine();
		return inflateState.init(this, windowSize);
	}

	public int inflateInit() {
		return inflateInitWindow(MAX_WINDOW_BITS);
	}

	public int inflate(int f) {
		if (inflateState == null)
			return Z_STREAM_ERROR;
		return inflateState.inflate(this, f);
	}

	public int inflateEnd() {
		if (inflateState == null)
			return Z_STREAM_ERROR;
		// The engine is dropped after end whatever code it returns, so a second call yields
		// Z_STREAM_ERROR.
		int ret = inflateState.end(this);
		inflateState = null;
		return ret;
	}

	public int inflateSync() {
		if (inflateState == null)
			return Z_STREAM_ERROR;
		return inflateState.sync(this);
	}

	public int inflateSetDictionary(byte[] dictionary, int dictLength) {
		if (inflateState == null)
			return Z_STREAM_ERROR;
		return inflateState.setDictionary(this, dictionary, dictLength);
	}


	// Sıkıştırmayı başlatır.
	public int deflateInit(int level) {
		// Uses the maximum window of 15 bits.
		return deflateInitWindow(level, MAX_WINDOW_BITS);
	}

	public int deflateInitWindow(int level, int bits) {
		deflateState = new DeflateEngine();
		return deflateState.init(this, level, bits);
	}

	public int deflate(int flush) {
		if (deflateState == null) {
			return Z_STREAM_ERROR;
		}
		return deflateState.deflate(this, flush);
	}

	public int deflateEnd() {
		if (deflateState == null)
			return Z_STREAM_ERROR;
		// As with inflateEnd, the engine is dropped after end, so later deflate calls return
		// Z_STREAM_ERROR.
		int ret = deflateState.end();
		deflateState = null;

		return ret;

	}

	public int deflateParams(int level, int strategy) {
		if (deflateState == null)
			return Z_STREAM_ERROR;
		return deflateState.setParams(this, level, strategy);
	}

	public int deflateSetDictionary(byte[] dictionary, int dictLength) {
		if (deflateState == null)
			return Z_STREAM_ERROR;
		return deflateState.setDictionary(this, dictionary, dictLength);
	}

	// Dahili destek yöntemleri.

	// Bekleyen sıkıştırılmış baytları çıkış arabelleğine kopyalar.

	void flushPending() {
		// Copies min(pendingCount, outputAvail) bytes. For example, 300 pending bytes with 100
		// bytes free copies 100, leaving 200 pending with pendingOffset advanced by 100.
		int len = deflateState.pendingCount;

		if (len > outputAvail)
			len = outputAvail;
		if (len == 0)
			return;

		if (deflateState.pendingBuffer.length > deflateState.pendingOffset
				&& outputBuffer.length > outputOffset
				&& deflateState.pendingBuffer.length >= (deflateState.pendingOffset + len)
				&& outputBuffer.length < (outputOffset + len)) {
			
		}

		System.arraycopy(deflateState.pendingBuffer, deflateState.pendingOffset,
		outputBuffer, outputOffset, len);

		outputOffset += len;
		deflateState.pendingOffset += len;
		totalOutput += len;
		outputAvail -= len;

		deflateState.pendingCount -= len;
		// Once every pending byte has been copied out, the offset resets to the start of the
		// buffer for the next batch.
		if (deflateState.pendingCount == 0) {
			deflateState.pendingOffset = 0;
		}
	}

	// Girdi arabelleğinden en çok size bayt okur ve gerekirse kontrol toplamını günceller.
	int readInput(byte[] buf, int start, int size) {
		// Takes min(inputAvail, size) bytes, and returns 0 without changing any state when either
		// is 0.
		int len = inputAvail;

		if (len > size)
			len = size;
		if (len == 0)
			return 0;

		inputAvail -= len;

		// The checksum covers the bytes at the old inputOffset, before that offset moves. It is
		// updated only when the deflate engine's rawMode is 0, so this method needs a deflate
		// engine.
		if (deflateState.rawMode == 0) {
			adler = checksum.update(adler, inputBuffer, inputOffset, len);
		}

		System.arraycopy(inputBuffer, inputOffset, buf, start, len);
		inputOffset += len;
		totalInput += len;
		return len;
	}

	public void release() {

		// Drops the buffers, message and checksum; the engine fields are left as they are, so the
		// end methods remain separate calls.
		inputBuffer = null;
		outputBuffer = null;
		message = null;
		checksum = null;
	}

}
