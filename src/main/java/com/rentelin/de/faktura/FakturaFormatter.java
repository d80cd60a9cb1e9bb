package com.rentelin.de.faktura;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats the entries of faktura.log: one line with time, level, class and method, then the
 * message, followed by the stack trace when there is one.
 */
public class FakturaFormatter extends Formatter {

	private final SimpleDateFormat datum = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

	@Override
	public String format(LogRecord record) {
		StringBuilder sb = new StringBuilder();
		sb.append(datum.format(new Date(record.getMillis()))).append(' ').append(record.getLevel().getName())
				.append(' ').append(record.getSourceClassName()).append('.').append(record.getSourceMethodName())
				.append(System.lineSeparator()).append(formatMessage(record)).append(System.lineSeparator());
		if (record.getThrown() != null) {
			StringWriter sw = new StringWriter();
			record.getThrown().printStackTrace(new PrintWriter(sw));
			sb.append(sw);
		}
		return sb.toString();
	}
}
