/*
 * Handles OCR output text. jsonJx joins every "words" entry of the words_result array. regeWay
 * strips whitespace, punctuation, symbols and separators, then addComma splits the rest into
 * groups of four joined by commas.
 */
package lbht.contract.ledgalm.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * OCR 服务
 */
public class IOCRDiscern {

    /**
     * 识别返回值解析，拼接 words_result 中的文字
     */
    public static String jsonJx(String json){

        // A null json gives an empty string, and entries without words are skipped.
        StringBuffer sb  = new StringBuffer();
        if(null != json){
            JSONObject jsonobject = JSONObject.parseObject(json);
            String wordsResult  = jsonobject.getString("words_result");
            List<JSONObject> jsonObjectList = JSON.parseArray(wordsResult, JSONObject.class);
            for (JSONObject jsonObject2 : jsonObjectList){
                String words = jsonObject2.getString("words");
                if(words!=null) {
                    sb.append(words);
                }
            }

        }

        return sb.toString();
    }

    /**
     * 四位加逗号标识符
     * <p>
     * 对123456789012 字符串加逗号，每四位加一个逗号即1234,5678,9012
     */
    public static String addComma(String str) {
        String newstr  = "";
        if(str !=null) {
            // size rounds up: 10 characters give 3 groups, ending at 4, 8 and 10, so the result is
            // "1234,5678,90". Empty or null input gives "".
            int size = str.length() % 4 == 0 ? str.length() / 4 : str.length() / 4 + 1;
            for (int i = 0; i < size; i++) {
                int endIndex = (i+1)*4;
                if(i+1==size) {
                    endIndex = str.length();
                }
                if(i == 0) {
                    newstr +=  str.substring(i, endIndex);
                }else {
                    newstr +=  ","+str.substring(i*4,  endIndex);
                }
            }
        }
        return newstr;
    }

    /**
     * 正则操作
     */
    public static String regeWay(String text){
        if(text != null) {
            text = text.replace(" ","");

            //去除空格 回车 换行等符号
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(text);
            text = m.replaceAll("");

            //正则表达式去除标点符号
            text = text.replaceAll("[\\pP\\pS\\pZ]", "");
        }
        return addComma(text);
    }

}
