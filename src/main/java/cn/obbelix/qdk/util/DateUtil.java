/*
 * Formats the current or a given time with SimpleDateFormat, measures elapsed days or minutes from
 * a text date, and builds sequence and random IDs. A new formatter is made on each call, so the
 * text helpers share no state. Only SequenceID keeps static state, and its synchronized modifier
 * guards it.
 */
package cn.obbelix.qdk.util;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.UUID;

/**
 * 日期时间字符串工具，均按当前时间（服务器时区）取值
 */
public class DateUtil {

	/**
	 * These hold the millisecond and the in-millisecond counter of the last ID from SequenceID,
	 * and they are read and written only inside that synchronized method.
	 */
	private static long lastSeqMillis = 0;
	private static int seqInMillis = 0;

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 当前年，4 位 */
	public static String yyyy() {
		return format("yyyy", new Date());
	}

	/** 当前月，2 位（01-12） */
	public static String mm() {
		return format("MM", new Date());
	}

	/** 当前日，2 位（01-31） */
	public static String dd() {
		return format("dd", new Date());
	}

	/** yyyy-MM-dd */
	public static String yyyy_mm_dd_10() {
		return format("yyyy-MM-dd", new Date());
	}

	/** yyyyMMddHHmmss */
	public static String yyyymmddHHMMss_14() {
		return format("yyyyMMddHHmmss", new Date());
	}

	/** yyyy-MM-dd HH:mm:ss.SSS */
	public static String yyyymmddHHMMssSSS_23() {
		return yyyymmddHHMMssSSS_23(new Date());
	}

	/** 给定时间的 yyyy-MM-dd HH:mm:ss.SSS */
	public static String yyyymmddHHMMssSSS_23(Date date) {
		return format("yyyy-MM-dd HH:mm:ss.SSS", date);
	}

	/**
	 * 从给定日期（yyyy-MM-dd）到今天经过的天数；不是这种格式的串返回 0（按"不算过期"处理）
	 */
	public static long spaceDay(String yyyy_mm_dd) {
		try {
			return ChronoUnit.DAYS.between(LocalDate.parse(yyyy_mm_dd.trim()), LocalDate.now());
		} catch (DateTimeParseException e) {
			return 0;
		}
	}

	/**
	 * 从给定时间（yyyyMMddHHmm）到现在经过的分钟数；不是这种格式的串返回 0
	 */
	public static long spaceMinute(String yyyymmddHHmm) {
		try {
			LocalDateTime t = LocalDateTime.parse(yyyymmddHHmm.trim(), DateTimeFormatter.ofPattern("yyyyMMddHHmm"));
			return ChronoUnit.MINUTES.between(t, LocalDateTime.now());
		} catch (DateTimeParseException e) {
			return 0;
		}
	}

	/** 今天（yyyyMMdd）是否在给定日期（yyyyMMdd）之前，不含当天 */
	public static boolean isDateBefore_yyyymmdd8(String yyyymmdd) {
		// Equal-length digit strings compare character by character the same way as the numbers
		// they spell, so the text comparison orders eight-digit dates correctly. A shorter or
		// non-digit argument is still compared as plain text.
		return format("yyyyMMdd", new Date()).compareTo(yyyymmdd.trim()) < 0;
	}

	/**
	 * 顺序 ID：yyMMddHHmmssSSS 加 3 位序号，共 18 位数字（可放入 BIGINT），
	 * 本 JVM 内递增且不重复；同一毫秒内超过 1000 个时借用下一毫秒。
	 */
	public static synchronized String SequenceID() {
		long now = System.currentTimeMillis();
		if (now > lastSeqMillis) {
			lastSeqMillis = now;
			seqInMillis = 0;
		} else {
			// A same or earlier clock reading raises the counter instead, so IDs keep growing.
			// Past 999 the stored millisecond moves on by one and the counter restarts: the first
			// call in a millisecond gets suffix 000, the next ones 001 to 999, and the 1001st call
			// gets the next millisecond with suffix 000.
			seqInMillis++;
			if (seqInMillis > 999) {
				lastSeqMillis++;
				seqInMillis = 0;
			}
		}
		String seq = String.valueOf(seqInMillis);
		while (seq.length() < 3) seq = "0" + seq;
		return format("yyMMddHHmmssSSS", new Date(lastSeqMillis)) + seq;
	}

	/** 唯一 ID（32 位十六进制，可作文件名） */
	public static String getUniqueID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
