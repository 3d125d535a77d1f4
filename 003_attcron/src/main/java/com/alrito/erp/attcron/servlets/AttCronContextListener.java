/*
 * Ties the attendance cron to the web application's lifecycle: TaskExecutorHolder may start the
 * cron when the context starts, and its tasks are cancelled when the context stops. The session
 * callbacks do nothing.
 */
package com.alrito.erp.attcron.servlets;

import com.alrito.common.utilities.NaMaLogger;
import com.alrito.erp.attcron.common.TaskExecutorHolder;

import jakarta.servlet.ServletContextEvent;
import jakarta.servlet.ServletContextListener;
import jakarta.servlet.http.HttpSessionEvent;
import jakarta.servlet.http.HttpSessionListener;

public class AttCronContextListener implements ServletContextListener, HttpSessionListener {

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		try {
			// Any failure is logged and swallowed, so the application still deploys even when the
			// cron cannot start.
			TaskExecutorHolder.startCronIfNeeded();
		} catch (Exception e) {
			NaMaLogger.error(e);
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		// There is no try block here, so an exception from cancelTasks reaches the container.
		TaskExecutorHolder.cancelTasks();
	}

	@Override
	public void sessionCreated(HttpSessionEvent se) {
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent se) {
	}
}
