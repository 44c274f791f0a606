/*
 * Unpacks and builds compressed, cluster-based GPX archives, with the heavy work done in two
 * native libraries loaded once when the class is first used. Each reader method takes the whole
 * input stream into memory and passes the bytes to a native extractor, then returns the result as
 * a String or stream, or null. createGPXFromFiles builds the archive in Java: a magic word, a
 * cluster bitmap, a root directory cluster, and a header cluster plus data clusters for each file.
 * It then compresses the whole image natively and puts an 8-byte header in front.
 */
package com.prilevio.guitarpro.filesystem;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

public class Filesystem {

    private final int BAD_CLUSTER = -1;

    static {
        // The native methods below can only be called once both libraries have loaded.
        try {
            System.loadLibrary("nativeDecompress");
            System.loadLibrary("nativeCompress");
        } catch (ExceptionInInitializerError e) {
            Log.e("FileSystem", e.getMessage());
        }
    }

    /**
     * new String uses the platform default charset. Returns null when the extractor finds nothing
     * or reading the stream throws.
     */
    public String getGPIFContentOfGPXFile(InputStream gpxFile) {
        try {
            byte[] gpxData = readAll(gpxFile);

            byte[] data = extractGPIFFromCFS(gpxData);
            if (data == null) {
                return null;
            }

            return new String(data);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public InputStream getGPIFStreamOfGPXFile(InputStream gpxFile) {
        try {
            byte[] gpxData = readAll(gpxFile);

            byte[] data = extractGPIFFromCFS(gpxData);
            if (data == null) {
                return null;
            }

            return new ByteArrayInputStream(data);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public InputStream getPartConfigurationOfGPXFile(InputStream gpxFile) {
        try {
            byte[] gpxData = readAll(gpxFile);

            byte[] data = extractPartConfigurationFromCFS(gpxData);
            if (data == null) {
                return null;
            }

            return new ByteArrayInputStream(data);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads until read returns -1 and leaves the stream open, so the caller still owns it.
     */
    private byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    //region Archiving GPX

    private void writeStringInArray(byte[] array, int offset, String source) {
        // Each char keeps only its low byte and is followed by a zero byte, so the array needs
        // length+1 bytes free from offset.
        for (int i = 0; i < source.length(); i++, offset++) {
            array[offset] = (byte) source.charAt(i);
        }
        array[offset] = 0;
    }

    /**
     * Little-endian, for example 4096 becomes 00 10 00 00.
     */
    private void writeIntInArray(byte[] array, int offset, int value) {
        array[offset] = (byte) (value & 255);
        array[offset + 1] = (byte) ((value >> 8) & 255);
        array[offset + 2] = (byte) ((value >> 16) & 255);
        array[offset + 3] = (byte) ((value >> 24) & 255);
    }

    private void copyDataInArray(byte[] array, int offset, byte[] source, int sourceOffset, int dataLength) {
        for (int i = 0; i < dataLength; i++, offset++) {
            array[offset] = source[i + sourceOffset];
        }
    }

    /**
     * Rounds up to whole 4096-byte clusters: 0 gives 0, 4096 gives 1, 4097 gives 2.
     */
    private int clusterCountForSize(int size) {
        return (size + 4095) / 4096;
    }

    /**
     * Returns one header cluster followed by the data clusters. The header holds the type at 0,
     * the name from 4, the parent at 136 and the size at 140, and lists data cluster indices from
     * 148. previousClusters is the header's own index, so with 3 and 5000 bytes the indices are 4
     * and 5. The index list has room for 987 entries before offset 4096.
     */
    private byte[] createDataClustersFromBytes(byte[] bytes, int type, String name, int previousClusters, int parentCluster) {
        int dataClusterCount = clusterCountForSize(bytes.length);
        byte[] redirectionCluster = new byte[4096 * (dataClusterCount + 1)];

        writeIntInArray(redirectionCluster, 0, type);
        writeStringInArray(redirectionCluster, 4, name);

        writeIntInArray(redirectionCluster, 132, 0);
        writeIntInArray(redirectionCluster, 136, parentCluster);
        writeIntInArray(redirectionCluster, 140, bytes.length);
        writeIntInArray(redirectionCluster, 144, 0);

        for (int i = 0; i < dataClusterCount; i++) {
            writeIntInArray(redirectionCluster, 148 + 4 * i, previousClusters + i + 1);
        }

        // The unused tail of the last data cluster stays zero.
        System.arraycopy(bytes, 0, redirectionCluster, 4096, bytes.length);

        return redirectionCluster;
    }

    /**
     * Iterates the key set twice, so both passes must see the same order; the directory's cluster
     * indices then match where each entity is written.
     */
    public byte[] createGPXFromFiles(Map<String, byte[]> files) {
        byte[] fileSystemMagic = new byte[]{66, 67, 70, 83}; // "BCFS"
        // One bit per cluster, and a cleared bit means the cluster is in use.
        byte[] clusterTable = new byte[4096];

        for (int i = 0; i < 4096; i++) {
            clusterTable[i] = (byte) 0xFF; // Mark all clusters as free
        }

        // Four bytes per file, each the index of that file's header cluster.
        byte[] rootDirectoryBytes = new byte[files.size() * 4];
        int offset = 0;
        // Cluster 0 holds the bitmap and the root directory takes clusters 1 and 2, so the first
        // file header is cluster 3. One 5000-byte file takes clusters 3, 4 and 5, leaving
        // blockCluster at 6 and the archive at 4+6*4096 = 24580 bytes.
        int blockCluster = 3; // First file cluster index
        int currentClusterIndex = 3;
        Iterator<String> iter = files.keySet().iterator();
        String key;

        while (iter.hasNext()) {
            key = iter.next();
            byte[] fileBytes = files.get(key);

            writeIntInArray(rootDirectoryBytes, offset, blockCluster);

            blockCluster += clusterCountForSize(fileBytes.length) + 1;
            offset += 4;
        }

        // previousClusters 1 puts the root's data in cluster 2, and its parent is itself.
        byte[] rootDirectoryCluster = createDataClustersFromBytes(rootDirectoryBytes, 1, "/", 1, 1);
        byte[] fileArchive = new byte[4 + blockCluster * 4096];

        for (int i = 0; i < blockCluster; i++) {
            // Clears bit i&7 of byte i/8 for clusters 0 to blockCluster-1; cluster 10, for
            // example, is byte 1, bit 2.
            clusterTable[i / 8] &= ~(1 << (i & 7));
        }

        System.arraycopy(fileSystemMagic, 0, fileArchive, 0, 4);
        System.arraycopy(clusterTable, 0, fileArchive, 4, 4096);
        System.arraycopy(rootDirectoryCluster, 0, fileArchive, 4 + 4096, rootDirectoryCluster.length);

        iter = files.keySet().iterator();
        while (iter.hasNext()) {
            key = iter.next();
            byte[] fileBytes = files.get(key);

            byte[] fileEntity = createDataClustersFromBytes(fileBytes, 2, key, currentClusterIndex, 1);
            System.arraycopy(fileEntity, 0, fileArchive, 4 + currentClusterIndex * 4096, fileEntity.length);

            // Moves forward by the header plus data clusters, the same step the first pass used.
            currentClusterIndex += fileEntity.length / 4096;
        }

        byte[] compression = compress(fileArchive);
        byte[] completeArchive = new byte[8 + compression.length];

        byte[] archiveHeader = new byte[8];
        archiveHeader[0] = 66; // "BCFZ"
        archiveHeader[1] = 67;
        archiveHeader[2] = 70;
        archiveHeader[3] = 90;
        // Stores the uncompressed length, little-endian, after the four magic bytes.
        writeIntInArray(archiveHeader, 4, fileArchive.length);

        System.arraycopy(archiveHeader, 0, completeArchive, 0, 8);
        System.arraycopy(compression, 0, completeArchive, 8, compression.length);

        return completeArchive;
    }

    //endregion

    private native byte[] extractGPIFFromCFS(byte[] gpxArray);

    private native byte[] extractPartConfigurationFromCFS(byte[] gpxArray);

    private native byte[] compress(byte[] data);

}
