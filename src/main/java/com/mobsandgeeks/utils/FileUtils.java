package com.mobsandgeeks.utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public class FileUtils {

    /**
     * Determines if a file or directory exists.
     *
     * @param path
     * @return {@code true} if there is a file or directory at the path
     */
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Reads a whole UTF-8 text file.
     *
     * @param path
     * @return The file's text, or {@code null} when it cannot be read
     */
    public static String read(String path) {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                in.readFully(data);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return new String(data, Charset.forName("UTF-8"));
    }

    /**
     * Writes text to a file as UTF-8, replacing its contents. Missing parent directories are
     * created.
     *
     * @param data
     * @param path
     * @return {@code true} if the text was written; otherwise, {@code false}
     */
    public static boolean writeToFile(String data, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            createDirsIfNotExists(file.getParent());
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(data.getBytes("UTF-8"));
            } finally {
                fos.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Creates a directory and its missing parents.
     *
     * @param path
     * @return {@code true} if the directory exists afterwards
     */
    public static boolean createDirsIfNotExists(String path) {
        File directory = new File(path);
        return directory.isDirectory() || directory.mkdirs();
    }
}
