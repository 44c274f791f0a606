package com.prilevio.guitarpro.huawei.filesystem;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Builds and reads the GPX container. A BCFS image is a 4-byte magic followed by 4096-byte
 * clusters. BCFZ is the compressed form. Extraction and compression are native.
 */
public class Filesystem {
	
	private final int BAD_CLUSTER = -1;
	
	static {
		// The native methods below need both libraries, which are loaded once when the class is
		// loaded.
		try {
			System.loadLibrary("nativeDecompress");
			System.loadLibrary("nativeCompress");
		}
		 catch( ExceptionInInitializerError e ) {
		     Log.e("FileSystem",e.getMessage());
		 }
	}
		
	public String getGPIFContentOfGPXFile(InputStream inputStream) {
	byte[] bar;
		try {
			bar = readAll(inputStream);
			byte[] dataResult = extractGPIFFromCFS(bar);
			// Null means the native extraction returned nothing. The bytes are decoded with the
			// platform default charset.
			return dataResult==null ? null : new String(dataResult);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public InputStream getGPIFStreamOfGPXFile(InputStream inputStream){
		byte[] bar;
		try {
			bar = readAll(inputStream);
			byte[] dataResult = extractGPIFFromCFS(bar);
			return dataResult==null ? null : new ByteArrayInputStream(dataResult);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public InputStream getPartConfigurationOfGPXFile(InputStream inputStream){
		byte[] bar;
		try {
			bar = readAll(inputStream);
			byte[] dataResult = extractPartConfigurationFromCFS(bar);
			return dataResult==null ? null : new ByteArrayInputStream(dataResult);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private byte[] readAll(InputStream inputStream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = inputStream.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}
		
	/**
	 * Writes one byte per char (the low 8 bits), then a 0 terminator, so length+1 bytes are
	 * needed. At offset 4 the next field is at 132, so names up to 127 chars fit.
	 */
	private void writeStringInArray(byte[] array, int at, String s){
		int offset=at;
		for (int i=0; i<s.length();i++){
			array[offset]=(byte)s.charAt(i);
			++offset;
		}
		array[offset]=0;
	}
	
	/**
	 * Little-endian 32-bit, e.g. 0x12345678 is written as 78 56 34 12.
	 */
	private void writeIntInArray(byte[] array, int at, int value){
		array[at]=(byte)(value & (0xFF));
		array[at+1]=(byte)((value >> 8) & (0xFF));
		array[at+2]=(byte)((value >> 16) & (0xFF));
		array[at+3]=(byte)((value >> 24) & (0xFF));
	}
	
	private void copyDataInArray(byte[] array, int at, byte[] source, int sourceAt, int length){
		int r = at;
		for (int i=sourceAt;i<(sourceAt+length);i++){
			array[r]=source[i];
			r++;
		}
	}
	
	/**
	 * Rounds up to whole 4096-byte clusters: 0 gives 0, 1 gives 1, 4096 gives 1, 4097 gives 2.
	 */
	private int clusterCountForSize(int size){
		return (((size + 4095) >> 12));
	}
	
	/**
	 * Layout of the descriptor: type at 0, name at 4, 0 at 132, parent at 136, size at 140, 0 at
	 * 144, then cluster ids from 148. That leaves room for (4096-148)/4 = 987 ids before the data
	 * at 4096.
	 */
	private byte[] createDataClustersFromBytes(byte[] bytes, int type, String name, int startingAt, int parent){
		int clusterToUse = this.clusterCountForSize(bytes.length);
		// dataClustersCount * 4096 (data for clusters;) + 4096 (first cluster that describes the file)
		byte[] result = new byte[(clusterToUse + 1) * 4096];
		
		//first cluster describes the current file (/ or filename.gpif)
		writeIntInArray(result, 0, type);
		writeStringInArray(result, 4, name);
		writeIntInArray(result, 132, 0);
		writeIntInArray(result, 136, parent);
		writeIntInArray(result, 140, bytes.length);
		writeIntInArray(result, 144, 0);
		
		for (int i=0; i<clusterToUse; i++){
			//For each cluster to use for that file, its id is started at (startingAt + i + 1)
			writeIntInArray(result,148+i*4,startingAt+i +1);
		}
		System.arraycopy(bytes,0,result,4096,bytes.length);
		return result;
	}
	
	public byte[] createGPXFromFiles(Map<String, byte[]> files){
		byte[] result;
		byte[] headerBytes = {'B', 'C', 'F', 'S'};
		
		//creates the status bits cluster where each bit reprensents a cluster in the document.
		// 1 : cluster is free
		// 0 : cluster is in use
		// so we fill the entire cluster
		// and we will clear the bits of the used clusters later
		byte[] statusBitCluster = new byte[4096];
		for (int i=0; i<statusBitCluster.length; i++){
			statusBitCluster[i] = (byte) 0xFF;
		}
		
		//creates root directory part of the document
		//each file in this archive is described with 4 bytes (int describing the first cluster)
		byte[] rootDirByte = new byte[files.size() * 4];
		// Cluster 0 holds the status bits, 1 the root descriptor, 2 the root list. Starting at 3
		// holds while the list fits one cluster, i.e. 1024 files or fewer.
		int startClusterIndex = 3; // 3 is the 1st cluster for data
		int interator = 0;
		for (String filename : files.keySet()) {			
			byte[] fileBytes = files.get(filename);
			
			this.writeIntInArray(rootDirByte, interator, startClusterIndex);
			interator += 4;
			// Each file takes one descriptor plus its data clusters. For example, a 5000-byte file
			// takes 1+2 = 3 clusters.
			startClusterIndex += this.clusterCountForSize(fileBytes.length) + 1;
		}
		
		//creates the root 'file' that specify where the file are from the rootDirectory
		byte[] rootDir = this.createDataClustersFromBytes(rootDirByte, 1, "/", 1, 1);
		
		int resultSize = 4; // 4 bytes for "BCFS"
		// Cluster n lies at offset n*4096+4, just after the magic.
		resultSize += startClusterIndex * 4096;
		
		result = new byte[resultSize];
		
		//mark every used cluster as not free
		for (int i=0; i<startClusterIndex; i++){
			// Cluster i maps to bit i&7 of byte i>>3, e.g. cluster 10 is bit 2 of byte 1. One
			// status cluster covers 32768 clusters.
			int byteToFree = i >> 3;
			int bitToFree = i & 7;
			statusBitCluster[byteToFree] = (byte)(statusBitCluster[byteToFree] & (~(1 << bitToFree)));
		}
		
		//copy headerBytes (BCFS)
		System.arraycopy(headerBytes, 0, result, 0, 4);
		//copy status bit cluster
		System.arraycopy(statusBitCluster, 0, result, 4, 4096);
		//copy root directory
		System.arraycopy(rootDir, 0, result, 4100, rootDir.length);
		
		//copy all the files bytes
		startClusterIndex = 3;
		// Must visit the keys in the same order as the first pass, so each file lands on the
		// cluster recorded in the root list. Both passes walk the same unchanged map.
		for (String filename: files.keySet()){
			byte[] fileData = files.get(filename);
			byte[] fileBinary = this.createDataClustersFromBytes(fileData, 2, filename, startClusterIndex, 1);
			
			System.arraycopy(fileBinary, 0, result, (startClusterIndex * 4096) + 4, fileBinary.length);
			startClusterIndex += fileBinary.length / 4096;
		}
		
		byte[] lzmaData = this.compress(result);

		//write the new header bytes;
		headerBytes = new byte[8];
		// The BCFZ header is the magic plus the little-endian size of the uncompressed BCFS image,
		// followed by the compressed bytes.
		headerBytes[0] = 'B';
		headerBytes[1] = 'C';
		headerBytes[2] = 'F';
		headerBytes[3] = 'Z';

		//write an int indicating the uncompressed size
		this.writeIntInArray(headerBytes, 4, result.length);

		result = new byte[lzmaData.length + 8];
		//copy that header
		System.arraycopy(headerBytes, 0, result, 0, headerBytes.length);
		//copy the compressed data
		System.arraycopy(lzmaData, 0, result, 8, lzmaData.length);
		
		return result;
	}
	
	/**
	 * Callers treat a null result as no such entry.
	 */
	private native byte[] extractPartConfigurationFromCFS(byte[] content);
	private native byte[] extractGPIFFromCFS(byte[] content);
	private native byte[] compress(byte[] content);
}
