/*
 * Builds download jobs from command-line arguments and blocks until a job's source data is ready.
 * getParamBeanList parses key=value arguments through getParamBean, then expands the start–end
 * range into one ParamBean per day or per hour, each checked by the shared Config.adapter. wait
 * polls that same adapter until the upload is finished and the table count is nonzero, and may
 * lower the shared Config.restThreadNum. isValidDate offers a strict format check, apart from the
 * lenient parsing used during expansion.
 */
package com.ai.dmp.download.util;

import com.ai.dmp.download.ParamBean;
import com.ai.dmp.download.conf.Config;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DownloadUtil {
	private static final Log log = LogFactory.getLog(DownloadUtil.class);

	/**
	 * Loops with no attempt limit: each pass refreshes the adapter token, then sleeps
	 * Config.waitOut minutes if the upload is unfinished, the count is zero, or any call throws;
	 * it returns only after a nonzero count.
	 */
	public static void wait(ParamBean pb) throws Exception {
		String tableName = pb.getTableName();
		String day = pb.getDay_id();
		int tabCnt = 0;
		while (true) {
			try {
				Config.adapter.initToken();
				if (!Config.adapter.isUploadFinish(pb)) {
					log.info("数据未上传完成，等待"+ Config.waitOut + "分钟！......");
					Thread.sleep(60000 * Config.waitOut);
					continue;
				}

				tabCnt = Config.adapter.getTabCnt(pb);
				log.info(tabCnt);
				if (tabCnt == 0) {
					log.info("table[" + tableName + "],date[" + day + "]数量为0，等待" + Config.waitOut + "分钟！......");
					Thread.sleep(60000 * Config.waitOut);
					continue;
				}
				break;
			} catch (Exception e) {
				e.printStackTrace();
				log.info("table[" + tableName + "],date[" + day + "]没有数据！！！等待" + Config.waitOut + "分钟！......");
				try {
					Thread.sleep(60000 * Config.waitOut);
				} catch (Exception ee) {
					// An interrupted or failing sleep ends the whole process with status 0 instead
					// of returning to the caller.
					log.error("等待table[" + tableName + "],date[" + day + "]准备数据失败！退出程序");
					System.exit(0);
				}
			}
		}

		// Small tables shrink the shared pool size: with a count of 3 and restThreadNum 5,
		// restThreadNum becomes 1, which RestClient reads when it is constructed.
		if (tabCnt <= Config.restThreadNum) {
			Config.restThreadNum = 1;
		}
		log.info("table[" + tableName + "],date[" + day + "]有数据，cnt=" + tabCnt + "，准备下载！");

	}

	/**
	 * 验证日期是否合理
	 */
	public static boolean isValidDate(String date) {
		try {
			DateFormat formatter = null;
			// Only 8- or 10-character strings get a formatter; any other length leaves it null,
			// setLenient then throws and the catch returns false, as it does for null input.
			if (date.length() == 8) {
				formatter = new SimpleDateFormat("yyyyMMdd");
			} else if (date.length() == 10) {
				formatter = new SimpleDateFormat("yyyyMMddHH");
			}
			// Non-lenient parsing rejects out-of-range fields such as month 13 rather than rolling
			// them over.
			formatter.setLenient(false);
			formatter.parse(date);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 根据参数，生成初始参数
	 */
	public static List<ParamBean> getParamBeanList(String[] args) throws Exception {
		List<ParamBean> paramList = new ArrayList<ParamBean>();

		ParamBean paramBean = getParamBean(args);

		DateFormat format = null;
		int flag = 0;
		boolean isDay = true;
		// Both ends must have the same length; a day start with an hour end throws.
		if (paramBean.getStartTime().length() == 8 && paramBean.getEndTime().length() == 8) {
			format = new SimpleDateFormat("yyyyMMdd");
			flag = Calendar.DAY_OF_YEAR;
		} else if (paramBean.getStartTime().length() == 10 && paramBean.getEndTime().length() == 10) {
			format = new SimpleDateFormat("yyyyMMddHH");
			flag = Calendar.HOUR_OF_DAY;
			isDay = false;
		} else {
			throw new Exception("不支持的时间格式！");
		}

		Date startDate = format.parse(paramBean.getStartTime());
		Date endDate = format.parse(paramBean.getEndTime());

		Calendar startCal = Calendar.getInstance();
		startCal.setTime(startDate);

		// A do-while, so at least one bean is produced even when the start lies after the end; a
		// day range from D to D+2 yields three beans.
		do {
			ParamBean pb = new ParamBean();
			pb.copyBean(paramBean);

			if (isDay) {
				pb.setDay_id(format.format(startCal.getTime()));
				pb.setHour_id(null);
			} else {
				String hour = format.format(startCal.getTime());
				// For hours, day_id is the first eight characters of the ten-character hour
				// string, while hour_id keeps the full yyyyMMddHH value.
				pb.setDay_id(hour.substring(0, 8));
				pb.setHour_id(hour);
			}

			// The calendar advances before the loop test, so the end time itself is included.
			startCal.add(flag, 1);

			Config.adapter.checkParam(pb);

			paramList.add(pb);
		} while (startCal.getTime().compareTo(endDate) <= 0);

		return paramList;
	}

	public static ParamBean getParamBean(String[] args) throws Exception {
		ParamBean pb = new ParamBean();

		Map<String, String> paramMap = new HashMap<String, String>();
		for (int i = 0; i < args.length; i++) {
			// Each argument is split at its first '=', so values may contain '=', a repeated key
			// keeps its last value, and an argument without '=' throws
			// ArrayIndexOutOfBoundsException.
			paramMap.put(args[i].split("=", 2)[0], args[i].split("=", 2)[1]);
		}

		// Keys that were not supplied leave the matching field null.
		pb.setProvider(paramMap.get("provider"));
		pb.setProvince(paramMap.get("province"));
		pb.setStartTime(paramMap.get("startTime"));
		pb.setEndTime(paramMap.get("endTime"));
		pb.setAction(paramMap.get("action"));
		pb.setPri(paramMap.get("pri"));
		pb.setTableName(paramMap.get("tableName"));
		pb.setInter(paramMap.get("inter"));
		pb.setNetType(paramMap.get("netType"));
		return pb;
	}
}
