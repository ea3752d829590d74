package cn.sybedor.android;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import clouddriveserver.CloudDriveServer;

/**
 * A test's cloud drive: the server over a new folder filled from src/test/resources/clouddrive-seed,
 * the phone, and Joe signed in through the app's service; after the test the service ends, then
 * the server, then the folder goes.
 */
public class SignedInDrive extends ExternalResource {

    private final TemporaryFolder data = new TemporaryFolder();
    private CloudDriveServer server;

    @Override
    protected void before() throws Throwable {
        data.create();
        server = CloudDrive.serve(data.getRoot(), new File("src/test/resources/clouddrive-seed"));
        CloudDrive.phone();
        CloudDrive.signIn(CloudDrive.startAppService(), "joe@example.com:beach-2024");
    }

    @Override
    protected void after() {
        try {
            CloudDrive.stopAppService();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            server.stop();
            data.delete();
        }
    }
}
