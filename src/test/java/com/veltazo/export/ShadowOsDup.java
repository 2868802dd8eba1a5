package com.veltazo.export;

import android.system.Os;
import android.system.OsConstants;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The host's Os.dup gives null and its Os.lseek moves nothing (Robolectric has no body for them),
 * and the host's FileInputStream closes a descriptor it was handed, which Android's leaves open.
 * So ExifInterface cannot work on the descriptors the app hands it. This gives what a device does:
 * dup is a second descriptor of the same file (opened again through Linux's /proc/self/fd), lseek
 * moves the offset, and a descriptor that a stream closed is open again at its next lseek.
 */
@Implements(Os.class)
public class ShadowOsDup {

    private static final Map<FileDescriptor, String> paths = new WeakHashMap<>();
    private static final List<RandomAccessFile> reopened = new ArrayList<>();

    private static Field number() throws NoSuchFieldException {
        Field number = FileDescriptor.class.getDeclaredField("fd");
        number.setAccessible(true);
        return number;
    }

    @Implementation
    protected static FileDescriptor dup(FileDescriptor fd) throws IOException, ReflectiveOperationException {
        return new RandomAccessFile("/proc/self/fd/" + number().getInt(fd), "rw").getFD();
    }

    @Implementation
    protected static synchronized long lseek(FileDescriptor fd, long offset, int whence)
            throws IOException, ReflectiveOperationException {
        if (fd.valid()) {
            paths.putIfAbsent(fd, Files.readSymbolicLink(Paths.get("/proc/self/fd/" + number().getInt(fd))).toString());
        } else if (paths.containsKey(fd)) {
            RandomAccessFile file = new RandomAccessFile(paths.get(fd), "rw");
            reopened.add(file);
            number().setInt(fd, number().getInt(file.getFD()));
        }
        // The channel is left open: closing it would close the app's descriptor.
        FileChannel channel = new FileInputStream(fd).getChannel();
        long base = whence == OsConstants.SEEK_SET ? 0
                : whence == OsConstants.SEEK_CUR ? channel.position() : channel.size();
        channel.position(base + offset);
        return channel.position();
    }
}
