/*
 * Downloads one object per call from an S3-compatible store through the AWS SDK. getObject builds
 * a client, fetches the object into the caller's stream and closes the client, so no connection is
 * shared between calls. The endpoint property is read again on every call, so setting it at run
 * time takes effect on the next download.
 */
package com.sm.sweethome3d.utils.desktop;

import com.sm.sweethome3d.furnituremanager.base.ApiManagerConfig;

import java.io.OutputStream;
import java.net.URI;

import software.amazon.awssdk.auth.credentials.AnonymousCredentialsProvider;
import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.core.sync.ResponseTransformer;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.model.GetObjectRequest;

/**
 * Reads catalog assets from the S3-compatible asset store (Cloudflare R2). The endpoint is the
 * system property assetStoreEndpoint, or DEFAULT_ENDPOINT; the keys come from the config, and
 * without them the requests go unsigned.
 */
public class CloudflareR2Client {

    // The config holds no account, so the account part of the R2 address is a placeholder.
    static String DEFAULT_ENDPOINT = "https://your-account-id.r2.cloudflarestorage.com";

    private final ApiManagerConfig config;

    public CloudflareR2Client(ApiManagerConfig config) {
        this.config = config;
    }

    /**
     * Signing needs both keys; with a null config, or either key null or empty, requests are sent
     * unsigned.
     */
    private AwsCredentialsProvider credentials() {
        if (config != null && config.awsAccessKey != null && !config.awsAccessKey.isEmpty()
                && config.awsSecretKey != null && !config.awsSecretKey.isEmpty()) {
            return StaticCredentialsProvider.create(AwsBasicCredentials.create(config.awsAccessKey, config.awsSecretKey));
        }
        return AnonymousCredentialsProvider.create();
    }

    /**
     * Writes the object to out, and throws when the store answers with an error. The key is a
     * URL path, so its leading slashes are dropped: "/models/a.png" reads the object models/a.png.
     */
    public void getObject(String bucket, String key, OutputStream out) {
        // The regex strips every leading slash, not just one: "//a/b" becomes "a/b", and a key
        // without a leading slash is kept as is.
        String objectKey = key.replaceFirst("^/+", "");
        // Path-style addressing puts the bucket in the path rather than the host name;
        // try-with-resources closes the client even when getObject throws.
        try (S3Client s3 = S3Client.builder()
                .endpointOverride(URI.create(System.getProperty("assetStoreEndpoint", DEFAULT_ENDPOINT)))
                .region(Region.of("auto"))
                .forcePathStyle(true)
                .credentialsProvider(credentials())
                .build()) {
            s3.getObject(GetObjectRequest.builder().bucket(bucket).key(objectKey).build(),
                    ResponseTransformer.toOutputStream(out));
        }
    }
}
