/*
 * Static helpers for card queries: a twelve-month key map, a charge-date filter over the same
 * window, and a mapping from single-letter contract status codes to display labels.
 */
package lbht.contract.ledgalm.card.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;

import kd.bos.orm.query.QFilter;

public class CardDataSourceQueryUtil {
	
	public static SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
	
	// twelve zero-filled month keys, ending with the current month
	public static LinkedHashMap<String, Number> getMonthMap() {
		
		Calendar calendar = Calendar.getInstance();
		LinkedHashMap<String, Number> results = new LinkedHashMap<>();
		// Stepping back one year and then forward one month gives the first month of the window.
		// Example: in March, month is 4 of last year, so keys run April to December of last year,
		// then January to March.
		calendar.add(Calendar.YEAR, -1);
		calendar.add(Calendar.MONTH, 1);
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);
		for(int i = 0 ; i < 12 ; i++) {
			
			// Months past 12 wrap into the next year; month 4 plus i of 9 gives 13, which is
			// stored as month 1 of year + 1.
			if((month + i) > 12) {
				
				results.put((year + 1) + "年" + (month + i - 12) + "月", 0);
			}else {
				
				results.put(year + "年" + (month + i) + "月", 0);
			}
		}
		return results;
		
	}
	
	// charge date within the same twelve months as getMonthMap
	public static QFilter getCommonFilterInfo() {
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		int firstDay = calendar.getMinimum(Calendar.DATE);
		// Setting day one first makes both bounds month starts. On 15 March the filter keeps
		// charge dates from 1 April last year up to, but not including, 1 April this year.
		calendar.set(Calendar.DATE,firstDay);
		calendar.add(Calendar.YEAR, -1);
		calendar.add(Calendar.MONTH,1);
		QFilter filter = new QFilter("fxyz_chargedate", ">=", sdf.format(calendar.getTime()));
		calendar.add(Calendar.MONTH,12);
		filter.and(new QFilter("fxyz_chargedate", "<", sdf.format(calendar.getTime())));
		return filter;
	}
	
	public static String getContractStatusStr(String key) {
		
		String contractStatus = "";
		switch (key) {
			
		case "A":
			contractStatus = "待履约";
			break;
		case "B":
			contractStatus = "履约中";
			break;
		case "C":
			contractStatus = "正常关闭";
			break;
		case "D":
			contractStatus = "异常关闭";
			break;	
		case "E":
			contractStatus = "解除中";
			break;
		case "F":
			contractStatus = "已解除";
			break;
		case "G":
			contractStatus = "已作废";
			break;
		case "H":
			contractStatus = "已变更";
			break;
		case "I":
			contractStatus = "变更中";
			break;	
		default:
			break;
		};
		return contractStatus;
		
	}
	

	
}
