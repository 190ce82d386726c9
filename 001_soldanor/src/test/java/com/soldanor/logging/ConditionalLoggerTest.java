/*
 * Configures logback from a temporary file with one list appender, guards an output logger by the
 * levels of three watched loggers, and reads back what reached the appender. Messages are dropped
 * while the watched levels agree. At the first mismatch, one report goes out through the report
 * logger, and messages pass after it.
 */
package com.soldanor.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.soldanor.init.Logger;
import com.soldanor.logback.LogbackManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

class ConditionalLoggerTest {

	@TempDir
	Path dir;

	@Test
	void silentWhileTheWatchedLevelsAgreeAndReportsTheFirstMismatchOnce() throws Exception {
		File config = dir.resolve("logback.xml").toFile();
		// Every logger inherits INFO from the root, so the three watched loggers start at the same
		// level.
		Files.write(config.toPath(), ("<configuration>"
				+ "<appender name='LIST' class='ch.qos.logback.core.read.ListAppender'/>"
				+ "<root level='INFO'><appender-ref ref='LIST'/></root>"
				+ "</configuration>").getBytes("UTF-8"));
		Logger.configure(new LogbackManager(), config);
		LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
		// The appender named in the file is fetched from the root logger so the events it kept can
		// be read.
		@SuppressWarnings("unchecked")
		ListAppender<ILoggingEvent> list = (ListAppender<ILoggingEvent>) context
				.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME).getAppender("LIST");

		LevelMonitor monitor = new LevelMonitor(Logger.getLogger("cond.report"));
		Logger guarded = monitor.guard(Logger.getLogger("cond.out"), Logger.getLogger("cond.a"),
				Logger.getLogger("cond.b"), Logger.getLogger("cond.c"), "levels differ:");

		guarded.info("dropped");
		assertFalse(guarded.isInfoEnabled());

		// Setting one watched logger to DEBUG makes the levels disagree.
		context.getLogger("cond.c").setLevel(ch.qos.logback.classic.Level.DEBUG);
		guarded.info("passed");
		guarded.warn("passed again");
		assertTrue(guarded.isInfoEnabled());

		List<String> messages = list.list.stream().map(ILoggingEvent::getFormattedMessage)
				.collect(Collectors.toList());
		// Only one report line appears ahead of the two messages, though both messages were logged
		// after the mismatch.
		assertEquals(List.of("levels differ: INFO", "passed", "passed again"), messages);
	}
}
