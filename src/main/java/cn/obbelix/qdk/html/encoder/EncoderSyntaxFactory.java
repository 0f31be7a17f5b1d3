/*
 * Looks up an encoder definition by name. On first use it parses /WEB-INF/encoder.ini and caches
 * the map in the servlet context under "System_Cached_encoder_ini".
 */
package cn.obbelix.qdk.html.encoder;

import cn.obbelix.qdk.util.ApplicationUtil;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class EncoderSyntaxFactory {

	public static EncoderSyntaxDTO getEncoderSyntaxDTO(HttpServletRequest req,
			String encoderName) {
		if (req == null) {
			return null;
		}

		// init

		ServletContext application = req.getSession().getServletContext();

		String defaultDSN = ApplicationUtil.getDefaultDataSource(req);

		EncoderListDTO encoderSyntaxList = (EncoderListDTO) application
				.getAttribute("System_Cached_encoder_ini");

		if (encoderSyntaxList == null) {
			String fileURL = application.getRealPath("/WEB-INF/encoder.ini");

			encoderSyntaxList = new EncoderListDTO(fileURL, defaultDSN);

			// An empty result is not cached, so the file is read again on the next call.
			if (encoderSyntaxList.size() == 0) {
				return null;
			}

			application.setAttribute("System_Cached_encoder_ini",
					encoderSyntaxList);
		}

		// Names are matched upper-cased and trimmed; an unknown name returns null.
		EncoderSyntaxDTO eDTO = (EncoderSyntaxDTO) encoderSyntaxList
				.get(encoderName.toUpperCase().trim());

		return eDTO;
	}
}
