/*
 * Provides static stream and file helpers: close methods that accept null and print rather than
 * throw IOExceptions, whole-stream and whole-file reads into byte arrays, and copies between
 * streams, files and byte arrays. The read and copy methods wrap IOException in RuntimeException
 * and by default close the streams they are given. HttpUtil relies on that closing to finish
 * request bodies. Callers passing their own streams should expect them closed afterwards, unless
 * they use an overload with isClosed set to false.
 */
package com.obbelix.qdk.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.FileChannel;

public class IOUtil {

    /**
     * Ignores null, and a close failure only prints its stack trace, so callers never see it.
     */
    public static void closeQuietly(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Flushes before closing so that buffered bytes reach the underlying sink.
     */
    public static void closeQuietly(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the input before the output. Each call catches its own IOException, so a failure on
     * one still lets the other close.
     */
    public static void closeQuietly(InputStream inputStream, OutputStream outputStream) {
        closeQuietly(inputStream);
        closeQuietly(outputStream);
    }

    /**
     * A null or empty array does nothing. The loop calls the single-stream overload, which Java
     * prefers over this varargs form, so there is no recursion.
     */
    public static void closeQuietly(final InputStream... inputStreams) {
        if (inputStreams == null || inputStreams.length <= 0)
            return;
        for (InputStream inputStream : inputStreams) {
            closeQuietly(inputStream);
        }
    }

    public static void closeQuietly(final OutputStream... outputStreams) {
        if (null == outputStreams || outputStreams.length <= 0)
            return;
        for (OutputStream outputStream : outputStreams) {
            closeQuietly(outputStream);
        }
    }

    public static void closeQuietly(final Writer writer) {
        if (null != writer) {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeQuietly(final Reader reader) {
        if (null != reader) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A socket that is already closed is left untouched.
     */
    public static void closeQuietly(final ServerSocket serverSocket) {
        if (null != serverSocket) {
            if (!serverSocket.isClosed()) {
                try {
                    serverSocket.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void closeQuietly(final Socket socket) {
        if (null != socket) {
            if (!socket.isClosed()) {
                try {
                    socket.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void closeQuietly(final FileChannel fileChannelSrc, final FileChannel fileChannelDest) {
        try {
            if (fileChannelSrc != null) {
                fileChannelSrc.close();
            }
            if (fileChannelDest != null) {
                fileChannelDest.close();
            }
        }

        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a whole file into an array sized from File.length. A null or missing file gives null,
     * and failures to open or read surface as RuntimeException. The int size limits the file to
     * under 2 GB.
     */
    public static byte[] read(File f) {
        if (null == f || !f.exists())
            return null;
        byte[] bArd = new byte[(int)f.length()];
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(f);
            inputStream.read(bArd, 0, bArd.length);
        }
        catch (FileNotFoundException e) {

            throw new RuntimeException(e);
        }
        catch (IOException e) {

            throw new RuntimeException(e);
        }
        finally {
            closeQuietly(inputStream);
        }
        return bArd;
    }

    public static byte[] read(InputStream inputStream) {

        // Closes the stream after reading.
        return read(inputStream, true);
    }

    /**
     * Returns null for a null stream. The array holds every byte read until the end of the
     * stream. isClosed decides whether the stream is closed
     * afterwards.
     */
    public static byte[] read(InputStream inputStream, boolean isClosed) {
        if (null == inputStream)
            return null;
        byte[] bArd = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Reads in 1024-byte chunks. For example, a 2500-byte stream is read as 1024, 1024 and
            // 452 bytes before read returns -1.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            bArd = bos.toByteArray();
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
        finally {
            if (isClosed) {
                closeQuietly(inputStream);
            }
        }
        return bArd;
    }

    public static void write(InputStream inputStream, OutputStream outputStream) {
        write(inputStream, outputStream, true);
    }

    /**
     * Copies until the end of the stream and then flushes. The input is always closed; isClosed
     * only decides whether the output is closed too.
     */
    public static void write(InputStream inputStream, OutputStream outputStream, boolean isClosed) {
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
        finally {
            if (isClosed) {
                closeQuietly(inputStream, outputStream);
            }
            else {
                closeQuietly(inputStream);
            }
        }
    }

    public static void write(InputStream inputStream, File file) {
        // A null stream or file makes this a no-op that leaves the stream open.
        if (null == inputStream || null == file) {
            return;
        }
        // 建立文件父目录
        final File dirFile = file.getParentFile();
        if (null != dirFile && !dirFile.exists()) {
            // The mkdirs result is not checked. If the directory is still missing, opening the
            // file throws FileNotFoundException, which is rethrown as RuntimeException.
            dirFile.mkdirs();
        }
        try {
            // Opening the file truncates any existing content. write then closes both the input
            // stream and this FileOutputStream.
            FileOutputStream fos = new FileOutputStream(file.getPath());
            write(inputStream, fos);
        }
        catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the whole array and then flushes and closes out, even when the write fails. HttpUtil
     * uses this to finish a request body.
     */
    public static void write(final byte[] dataArray, final OutputStream out) {
        try {
            out.write(dataArray);
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
        finally {
            closeQuietly(out);
        }
    }
}
