/*
 * Copies part of a WAV file into a new file that is opened with the source's header, reading
 * through WavReader and writing through WavWriter in fixed-size chunks. Returns true only if both
 * files also close without an IOException.
 */
package com.cyvolio.shortvideolib.api.music.clip.wav;

import java.io.IOException;

public class WavHelper {
	public static boolean clip(String srcFile, String outputFile, int start,  int end) {
		WavReader openedReader=null;
		WavWriter openedWriter=null;
		try {
			WavReader reader=new WavReader();
			reader.openFile(srcFile);
			// Each opened reference is set only after its open succeeds, so finally closes only
			// files that were really opened.
			openedReader=reader;
			WavHeader header=reader.getmWavFileHeader();
			WavWriter writer=new WavWriter();
			writer.openFile(outputFile, header);
			openedWriter=writer;
			// Chunk size of 20480 bytes per read.
			byte[] buffer=new byte[0x5000];
			int ret=-1;
			int totalret=0;
			reader.skip(start);
			int dropsize=reader.getIntervalSize(end-start);
			// Stops when a read returns a negative count or dropsize bytes have been written. The
			// last write is trimmed: with dropsize 50000, reads of 20480, 20480 and 20480 write
			// 20480, 20480 and 9040.
			while((ret=reader.readData(buffer, 0, buffer.length))>=0 && totalret < dropsize) {
				writer.writeData(buffer, 0, Math.min(ret, dropsize-totalret));
				totalret+=ret;
			}
			// Each reference is cleared before its close, so a failing close is not retried in
			// finally; the catch block then makes the method return false.
			openedWriter=null;
			writer.closeFile();
			openedReader=null;
			reader.closeFile();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (openedWriter!=null) {
				try {
					openedWriter.closeFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (openedReader!=null) {
				try {
					openedReader.closeFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
}
