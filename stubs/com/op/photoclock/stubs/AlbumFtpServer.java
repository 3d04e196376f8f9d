package com.op.photoclock.stubs;

import com.op.photoclock.FTPHelper;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Replacement for the album server, which can't be had here: Apache FtpServer on this machine's
 * loopback, port 21, with FTPHelper's user and password, serving a home folder in which albums lie
 * as FTPHelper reads them (FTP_UPLOAD_URL/<album>/0.jpg .. 9.jpg and _name.txt).
 */
public class AlbumFtpServer {
	private final FtpServer server;
	/** The folder that holds the albums. */
	public final File images;

	public AlbumFtpServer(File home) throws FtpException {
		images = new File(home, FTPHelper.FTP_UPLOAD_URL);
		images.mkdirs();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName(FTPHelper.FTP_USER_NAME);
		user.setPassword(FTPHelper.FTP_PASSWORD);
		user.setHomeDirectory(home.getAbsolutePath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		factory.getUserManager().save(user);
		server = factory.createServer();
	}

	public void start() throws FtpException {
		server.start();
	}

	public void stop() {
		server.stop();
	}
}
