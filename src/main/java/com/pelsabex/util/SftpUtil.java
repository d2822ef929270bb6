/*
 * Opens a JSch session with password login and returns a connected SFTP channel. The caller owns
 * both the channel and its session, reachable through getSession, and must disconnect them when
 * done.
 */
package com.pelsabex.util;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.util.Properties;

/**
 * SFTP上传工具
 */
public class SftpUtil {

	/**
	 * 连接SFTP服务器,返回已连接的通道
	 */
	public ChannelSftp connect(String host, int port, String username, String password) throws JSchException {
		Session session = new JSch().getSession(username, host, port);
		session.setPassword(password);
		Properties config = new Properties();
		config.put("StrictHostKeyChecking", "no");
		session.setConfig(config);
		// Waits up to 30 seconds for the connection and login, then throws JSchException.
		session.connect(30 * 1000);
		ChannelSftp sftp = (ChannelSftp) session.openChannel("sftp");
		sftp.connect();
		return sftp;
	}
}
