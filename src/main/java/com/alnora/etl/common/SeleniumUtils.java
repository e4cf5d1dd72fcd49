package com.alnora.etl.common;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.chromium.ChromiumOptions;
import org.openqa.selenium.edge.EdgeDriver;
import org.openqa.selenium.edge.EdgeDriverService;
import org.openqa.selenium.edge.EdgeOptions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Drives a Chromium browser (Chrome or Edge) through Selenium for the BROWSER job.
 *
 * Preferences are "name=value" lines given to the browser profile ("true"/"false" become booleans,
 * whole numbers become numbers); "download.default_directory" names the folder downloads land in
 * (a new temporary folder when absent). Arguments are browser switches, one a line. The driver is
 * the one named by the system property webdriver.chrome.driver / webdriver.edge.driver, else
 * /usr/bin/chromedriver (/usr/bin/msedgedriver) where it exists.
 *
 * Commands run in order, one a line, fields joined by "||"; a locator is "css:...", "xpath:...",
 * "id:...", "name:..." or "link:..." (plain text is a CSS selector); empty lines and lines starting
 * with "#" are skipped:
 *   GET||url                      open the url (relative to the base URL)
 *   CLICK||locator                click the element
 *   TYPE||locator||text           type the text into the element
 *   CLEAR||locator                clear the element
 *   SUBMIT||locator               submit the form of the element
 *   WAIT||milliseconds            pause
 *   WAIT_ELEMENT||locator||secs   wait until the element is visible
 *   SCRIPT||javascript            run the script in the page
 *   WAIT_DOWNLOAD||secs           wait until a new file is complete in the download folder
 * After the commands a download that finished is taken as the job's file (getFilename).
 */
public class SeleniumUtils {

	Logger logger = new Logger();
	WebDriver driver = null;
	String strFilename = "";
	File dirDownload = null;
	Set<String> setFilesBefore = new HashSet<String>();

	public void executeChromiumNavigation(LinkedList<String> lstPreferences, String strBrowserPath, LinkedList<String> lstArguments, String strURLBase,
			LinkedList<String> lstCommands, String strWebDriverType, String strOptional) throws Exception {
		HashMap<String, Object> mapPrefs = new HashMap<String, Object>();
		for (String strPref : lstPreferences) {
			if (strPref == null || strPref.trim().equals("") || strPref.indexOf("=") < 0) {
				continue;
			}
			String strName = strPref.substring(0, strPref.indexOf("=")).trim();
			String strValue = strPref.substring(strPref.indexOf("=") + 1).trim();
			if (strValue.equalsIgnoreCase("true") || strValue.equalsIgnoreCase("false")) {
				mapPrefs.put(strName, Boolean.valueOf(strValue));
			} else if (strValue.matches("-?\\d{1,9}")) {
				mapPrefs.put(strName, Integer.valueOf(strValue));
			} else {
				mapPrefs.put(strName, strValue);
			}
		}
		if (!mapPrefs.containsKey("download.default_directory")) {
			mapPrefs.put("download.default_directory", java.nio.file.Files.createTempDirectory("jetl_browser_").toString());
		}
		mapPrefs.put("download.prompt_for_download", Boolean.FALSE);
		dirDownload = new File(mapPrefs.get("download.default_directory").toString());
		dirDownload.mkdirs();
		for (File fileTmp : dirDownload.listFiles()) {
			setFilesBefore.add(fileTmp.getName());
		}

		boolean blnEdge = strWebDriverType != null && strWebDriverType.equals("EDGE");
		ChromiumOptions<?> options = blnEdge ? new EdgeOptions() : new ChromeOptions();
		options.setExperimentalOption("prefs", mapPrefs);
		if (strBrowserPath != null && !strBrowserPath.trim().equals("")) {
			options.setBinary(strBrowserPath.trim());
		}
		for (String strArgument : lstArguments) {
			if (strArgument != null && !strArgument.trim().equals("")) {
				options.addArguments(strArgument.trim());
			}
		}
		logger.info("[SeleniumUtils][executeChromiumNavigation] Starting " + (blnEdge ? "EDGE" : "CHROME") + " - download folder " + dirDownload.getAbsolutePath());
		if (blnEdge) {
			String strDriver = System.getProperty("webdriver.edge.driver", new File("/usr/bin/msedgedriver").exists() ? "/usr/bin/msedgedriver" : null);
			EdgeDriverService.Builder builder = new EdgeDriverService.Builder();
			if (strDriver != null) builder.usingDriverExecutable(new File(strDriver));
			driver = new EdgeDriver(builder.build(), (EdgeOptions) options);
		} else {
			String strDriver = System.getProperty("webdriver.chrome.driver", new File("/usr/bin/chromedriver").exists() ? "/usr/bin/chromedriver" : null);
			ChromeDriverService.Builder builder = new ChromeDriverService.Builder();
			if (strDriver != null) builder.usingDriverExecutable(new File(strDriver));
			driver = new ChromeDriver(builder.build(), (ChromeOptions) options);
		}

		try {
			if (strURLBase != null && !strURLBase.trim().equals("")) {
				logger.info("[SeleniumUtils][executeChromiumNavigation] GET " + strURLBase.trim());
				driver.get(strURLBase.trim());
			}
			for (String strCommandLine : lstCommands) {
				if (strCommandLine == null || strCommandLine.trim().equals("") || strCommandLine.trim().startsWith("#")) {
					continue;
				}
				String[] arrCommand = strCommandLine.trim().split("\\|\\|", -1);
				String strCommand = arrCommand[0].trim().toUpperCase();
				logger.info("[SeleniumUtils][executeChromiumNavigation] " + strCommand + (arrCommand.length > 1 ? " " + arrCommand[1] : ""));
				if (strCommand.equals("GET")) {
					driver.get(strURLBase != null && !strURLBase.trim().equals("") ? new URL(new URL(strURLBase.trim()), arrCommand[1]).toString() : arrCommand[1]);
				} else if (strCommand.equals("CLICK")) {
					driver.findElement(getBy(arrCommand[1])).click();
				} else if (strCommand.equals("TYPE")) {
					driver.findElement(getBy(arrCommand[1])).sendKeys(arrCommand[2]);
				} else if (strCommand.equals("CLEAR")) {
					driver.findElement(getBy(arrCommand[1])).clear();
				} else if (strCommand.equals("SUBMIT")) {
					driver.findElement(getBy(arrCommand[1])).submit();
				} else if (strCommand.equals("WAIT")) {
					Thread.sleep(Long.parseLong(arrCommand[1].trim()));
				} else if (strCommand.equals("WAIT_ELEMENT")) {
					new WebDriverWait(driver, Duration.ofSeconds(Long.parseLong(arrCommand[2].trim()))).until(ExpectedConditions.visibilityOfElementLocated(getBy(arrCommand[1])));
				} else if (strCommand.equals("SCRIPT")) {
					((JavascriptExecutor) driver).executeScript(arrCommand[1]);
				} else if (strCommand.equals("WAIT_DOWNLOAD")) {
					long longLimit = System.currentTimeMillis() + Long.parseLong(arrCommand[1].trim()) * 1000;
					while (findDownload() == null && System.currentTimeMillis() < longLimit) {
						Thread.sleep(500);
					}
					if (findDownload() == null) {
						throw new Exception("No file was downloaded in " + arrCommand[1].trim() + " second(s) !!!");
					}
				} else {
					throw new Exception("Invalid browser command [" + strCommandLine + "] !!!");
				}
			}
			File fileDownload = findDownload();
			strFilename = fileDownload == null ? "" : fileDownload.getAbsolutePath();
			logger.info("[SeleniumUtils][executeChromiumNavigation] Downloaded file - " + strFilename);
		} finally {
			close();
		}
	}

	/** The newest complete file that came into the download folder (Chromium writes a hidden or .crdownload file until the download ends), or null. */
	private File findDownload() {
		File fileNewest = null;
		File[] arrFiles = dirDownload.listFiles();
		if (arrFiles == null) return null;
		for (File fileTmp : arrFiles) {
			if (fileTmp.isFile() && !setFilesBefore.contains(fileTmp.getName()) && !fileTmp.getName().startsWith(".") && !fileTmp.getName().endsWith(".crdownload") && !fileTmp.getName().endsWith(".tmp")
					&& (fileNewest == null || fileTmp.lastModified() > fileNewest.lastModified())) {
				fileNewest = fileTmp;
			}
		}
		return fileNewest;
	}

	private By getBy(String strLocator) {
		String strTmp = strLocator.trim();
		if (strTmp.startsWith("xpath:")) return By.xpath(strTmp.substring(6));
		if (strTmp.startsWith("id:")) return By.id(strTmp.substring(3));
		if (strTmp.startsWith("name:")) return By.name(strTmp.substring(5));
		if (strTmp.startsWith("link:")) return By.linkText(strTmp.substring(5));
		if (strTmp.startsWith("css:")) return By.cssSelector(strTmp.substring(4));
		return By.cssSelector(strTmp);
	}

	public String getFilename() {
		return strFilename;
	}

	public void close() {
		if (driver != null) {
			try {
				driver.quit();
			} finally {
				driver = null;
			}
		}
	}
}
