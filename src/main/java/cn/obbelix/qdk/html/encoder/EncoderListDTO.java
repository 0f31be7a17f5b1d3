/*
 * Parses an encoder definition text file into a map from upper-cased encoder name to
 * EncoderSyntaxDTO. Each "NAME=sql" line becomes an entry tagged with the data source and encoder
 * type in force at that point. DATASOURCE= and ENCODERTYPE= lines change those values for all
 * later lines. If the path is null or the file cannot be opened, the map stays empty.
 */
package cn.obbelix.qdk.html.encoder;

import cn.obbelix.qdk.util.ReadTxtFileUtil;
import cn.obbelix.qdk.util.StringUtil;

import java.util.HashMap;

public class EncoderListDTO extends HashMap {

	public EncoderListDTO(String fileURL, String defaultDSN) {
		super();

		if (fileURL == null) {
			return;
		}

		EncoderSyntaxDTO eDTO;
		String key;
		String dataSource = defaultDSN;
		String htmlType = "ENCODER";
		String line = "";

		ReadTxtFileUtil fr = new ReadTxtFileUtil();
		if (!fr.openFile(fileURL)) {
			return;
		}

		while ((line != null) && ((line = fr.readOneLine()) != null)) {

			line = line.trim();

			if (line.equals("")) {
				continue;
			}

			// Lines starting with // or --, and lines with no '=', are skipped.
			if ((line.indexOf("//") == 0) || (line.indexOf("--") == 0)
					|| (line.indexOf("=") < 0)) {
				continue;
			}

			if (line.toUpperCase().startsWith("DATASOURCE")
					|| line.toUpperCase().startsWith("ENCODERTYPE")) {

				line = StringUtil.RemoveAllBlank(line);

				String temp = line.toUpperCase();

				int line_indexof_equal = temp.indexOf("=");

				if (temp.indexOf("DATASOURCE=") == 0) {
					if (temp.length() > (line_indexof_equal + 1)) {
						dataSource = line.substring(line_indexof_equal + 1);
					}

					continue;
				}

				if (temp.indexOf("ENCODERTYPE=") == 0) {
					// Compared on the upper-cased line, so case does not matter; any value other
					// than ENCODER2 selects ENCODER.
					if (temp.equals("ENCODERTYPE=ENCODER2")) {
						htmlType = "ENCODER2";
					} else {
						htmlType = "ENCODER";
					}

					continue;
				}

				continue;
			}

			int line_indexof_equal = line.indexOf("=");

			key = line.substring(0, line_indexof_equal).toUpperCase().trim();

			String sql;

			// Entries with nothing after '=' are dropped, and a repeated name replaces the earlier
			// entry in the map.
			if (line.length() > (line_indexof_equal + 1)) {
				sql = line.substring(line_indexof_equal + 1);

				eDTO = new EncoderSyntaxDTO(key, htmlType, sql, dataSource);
				this.put(key, eDTO);
			}
		}

		fr.closeFile();
	}
}
