package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the OSS SDK's client: a resumable upload sends the file in 256 KiB parts, each an
 * HTTP PUT to endpoint/bucket/object?partNumber=N with the STS token, then a POST to complete. The
 * number of parts done is kept in the record directory, so a later upload of the same file to the
 * same object starts after them.
 */
public class OSSClient {
    static final int PART_SIZE = 256 * 1024;
    private final String endpoint;
    private final OSSStsTokenCredentialProvider credentials;

    public OSSClient(Context context, String endpoint, OSSStsTokenCredentialProvider credentials) {
        this.endpoint = endpoint.startsWith("http") ? endpoint : "http://" + endpoint;
        this.credentials = credentials;
    }

    public void resumableUpload(ResumableUploadRequest request) throws ClientException, ServiceException {
        File file = new File(request.getUploadFilePath());
        String base = endpoint + "/" + request.getBucketName() + "/" + request.getObjectKey();
        File record = request.getRecordDirectory() == null ? null : new File(request.getRecordDirectory(),
                Integer.toHexString((base + file.getAbsolutePath() + file.length()).hashCode()) + ".record");
        long total = file.length();
        int parts = (int) ((total + PART_SIZE - 1) / PART_SIZE);
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            int done = 0;
            if (record != null && record.exists()) {
                done = Integer.parseInt(new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8).trim());
            }
            for (int part = done; part < parts; part++) {
                byte[] buf = new byte[(int) Math.min(PART_SIZE, total - (long) part * PART_SIZE)];
                in.seek((long) part * PART_SIZE);
                in.readFully(buf);
                send("PUT", base + "?partNumber=" + (part + 1), buf);
                if (record != null) {
                    Files.write(record.toPath(), String.valueOf(part + 1).getBytes(StandardCharsets.UTF_8));
                }
                if (request.getProgressCallback() != null) {
                    request.getProgressCallback().onProgress(request, Math.min(total, (long) (part + 1) * PART_SIZE), total);
                }
            }
            // No multipart upload ID is started or sent with the parts or with this POST, unlike
            // the real SDK, which initiates a multipart upload and carries its ID through each
            // part and the completion.
            send("POST", base + "?complete=" + parts, new byte[0]);
            if (record != null) {
                record.delete();
            }
        } catch (IOException | NumberFormatException e) {
            throw new ClientException(String.valueOf(e.getMessage()), e);
        }
    }

    private void send(String method, String url, byte[] body) throws IOException, ServiceException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        // Only the key id and token go out as headers and the secret is never used; the real SDK
        // signs each request with the secret.
        c.setRequestProperty("x-oss-security-token", credentials.getSecurityToken());
        c.setRequestProperty("x-oss-access-key-id", credentials.getAccessKeyId());
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        if (c.getResponseCode() / 100 != 2) {
            throw new ServiceException(c.getResponseCode(), c.getResponseMessage());
        }
    }
}
