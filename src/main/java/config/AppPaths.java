/*
 * Locates the license key file in the package folder under the user directory, reads its trimmed
 * text and checks its layout.
 */
package config;

import com.renlato.LookupTables;
import com.renlato.util.AppUtils;

import java.io.File;

/**
 * 授权密钥文件的位置与内容
 */
public class AppPaths {

	public static final String keyPath = LookupTables.userDir + File.separator + "package" + File.separator + "license.key";

	private static AppPaths instance;

	public static AppPaths getInstance() {
		if (instance == null) {
			instance = new AppPaths();
		}
		return instance;
	}

	/**
	 * 密钥文件内容: 设备号####中段####到期日(yyyyMMdd)
	 */
	public String getLicenseInfo() {
		return AppUtils.readFileText(new File(keyPath)).trim();
	}

	public boolean isLicenseValid() {
		if (!new File(keyPath).isFile()) {
			return false;
		}
		String[] parts = getLicenseInfo().split("####");
		// Only the form is checked: exactly three parts split on ####, with the third being eight
		// digits, as in x####y####12345678.
		return parts.length == 3 && parts[2].matches("\\d{8}");
	}
}
