/*
 * Encodes text or a whole file into Base64 using Android's encoder with NO_WRAP, so the output has
 * no line breaks. Text is converted through UTF-8 bytes on the way in and out. For a file, the
 * whole content is read into one array sized from the file's length.
 */
package com.lanreza.starhalo.utils;

import android.util.Base64;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class Base64Util {

    /**
     * base64编码
     */
    public static String encodeBase64(String str){
        // A null input, or a failed encoding, yields an empty string rather than null.
        String s="";
        if(str!=null){
            try {
                byte[] bytes = Base64.encode(str.getBytes("utf-8"), Base64.NO_WRAP);
                s = new String(bytes,"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return s;
        }
        return s;

    }
    /**
     * base64编码
     */
    public static String encodeFileBase64(File file){
        String result = null;
        // A missing file, or any error while reading, returns null. The stream is also passed to
        // closeQuietly in finally, which swallows IOException, so it is released even when reading
        // fails.
        if(file==null || !file.exists()){
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            in.read(data);
            in.close();
            result =  Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
        }
        return result;
    }

    private static void closeQuietly(Closeable inputStream) {
        if (inputStream == null)
            return;
        try {
            inputStream.close();
        } catch (IOException e) {
        }
    }
}
