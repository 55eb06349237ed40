package org.evlevel.doban.utils;

import android.webkit.CookieManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.tools.log.LogUtils;

public class HttpUtils {
    static final String LOGTAG = "HttpUtil"; // 로그태그
    /**
     * 기능 : GET 요청을 HttpURLConnection 을 이용해서 전달한다.
     * @param Url
     * @return : 결과값 Text
     */
    public static String doGet(String Url) {
        return downloadHtml(Url, "GET", null, null);
    }

    public static String doGet(String Url, final String key, final String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put(key, value);
        return doGet(Url, params);
    }

    public static String doGet(String Url, HashMap<String, String> params) {
        return downloadHtml(Url + (Url.contains("?") ? "&" : "?") + new String(parsePostData(params)), "GET", null, null);
    }

    public static String doPost(final String Url, final String key, final String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put(key, value);
        return doPost(Url, params);
    }

    public static String doPost(final String Url, final HashMap<String, String> params) {
        return downloadHtml(Url, "POST", parsePostData(params), null);
    }

    /**
     * 전송한 인자값을 POST 메시지 포맷으로 생성하는 함수
     * @param pPostData
     * @return
     */
    public static byte[] parsePostData(Map<String, String> pPostData) {
        if(pPostData == null) {
            pPostData = new HashMap<>();
        }
        // 기존 세션 KEY 추가
        pPostData.put("key", ApplicationLoader.accounts.getOldSessionKey());
        String PostMsg = null;
        byte[] Data = null;
        if(pPostData == null) {
            return null;
        }

        StringBuffer body = new StringBuffer();

        String pValue; // 전송 객체 값
        String pKey; // 전송 객체 KEY
        String sKeyValue; // 전송 객체 Key=value 포맷의 문자열
        int i=0;
        Set<Map.Entry<String, String>> entrySet = pPostData.entrySet();
        try {
            for (Map.Entry<String, String> entry : entrySet) {
                pKey = entry.getKey();
                pValue = entry.getValue();

                if (pValue == null) continue;

                pValue = URLEncoder.encode(pValue, "UTF-8");
                sKeyValue = pKey+"="+pValue;
                if(i > 0) {
                    sKeyValue = "&" + sKeyValue;
                }
                body.append(sKeyValue);
                i++;
            }

            PostMsg = body.toString();

            Data = PostMsg.getBytes("UTF8");
        } catch(Exception e) {
            e.printStackTrace();
            return Data;
        }

        return Data;
    }

    // HttpsURLConnection 에서 호스트네임 검증을 위한 변수 (기본 검증기에 위임)
    static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * POST 메시지를 전송하고 결과값을 돌려받는다.
     * @param Url		URL
     * @param method	"POST" or "GET"
     * @param data		전송할 데이터
     * @param ContentType	전송 객체 타입
     * @return			결과값 메시지
     */
    public static String downloadHtml(final String Url, String method, byte[] data, String ContentType) {
        String rtnMsg = "";
        HttpURLConnection httpUrlConnection = null; // OS 가 핸들링하는 기본 Http Connection
        if(method == null) method = "POST";
        if(ContentType == null) ContentType = "application/x-www-form-urlencoded";

        try {
            // Open connection.
            URL url = new URL(Url);

            if(url.getProtocol().toLowerCase().equals("https")) {
                HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                https.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
                httpUrlConnection = https;
            } else {
                httpUrlConnection = (HttpURLConnection) url.openConnection();
            }

            if(httpUrlConnection == null) return rtnMsg;
            httpUrlConnection.setConnectTimeout(5000); //  인터넷 연결 타임아웃 5초
            // 네트워크 캐시를 사용하지 않겠다.
            httpUrlConnection.setUseCaches(false);
            // method 타입(GET, POST)으로 전송하겠다.
            httpUrlConnection.setRequestMethod(method);
            // 전송하는 객체 타입
            httpUrlConnection.setRequestProperty("Content-Type", ContentType);
            httpUrlConnection.setRequestProperty("Accept", "application/json");	// 응답을 받을 타입

            String sessionCookies = ApplicationLoader.accounts.getSessionCookieString();
            httpUrlConnection.setRequestProperty("Cookie", sessionCookies);

            // 커스텀 헤더 정보를 전송한다.
            for(Map.Entry<String, String> entry:getCustomHeaders().entrySet()){
                httpUrlConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }

            if("POST".equals(method)) { // POST 전송방식일 경우에만 데이터를 전송한다.
                // 입력스트림과 출력스트림 중 어떤 것을 사용할지를 설정하는 것이다. 기본값은 입력스트림을 사용하는 것이다.
                // 출력스트림은 POST 방식의 데이터 요청에 주로 사용된다.
                httpUrlConnection.setDoOutput(true); // 데이터를 쓰겠다. setDoOutput 매소드는 BufferedOutputStream이나  BufferedWriter 방식으로 ByteArray로부터 데이터를 읽고 쓸 수 있도록 지원한다

                if(data != null) {
                    httpUrlConnection.setRequestProperty("Content-Length", Integer.toString(data.length));
                    // 데이터 전송
                    OutputStream out = httpUrlConnection.getOutputStream();
                    out.write(data);
                    out.close();
                }
            } else {
                httpUrlConnection.setDoOutput(false); // GET 메소드로 전송할 때는 출력스트림이 필요없다.
            }

            if(httpUrlConnection.getResponseCode() == 200) { // 정상적인 응답 200 (SC_OK)
                setCookie(httpUrlConnection.getHeaderFields());

                BufferedReader br = new BufferedReader(
                        new InputStreamReader(httpUrlConnection.getInputStream()));

                String temp;
                while ((temp = br.readLine()) != null) {
                    rtnMsg = rtnMsg+(temp+"\n");
                }
                br.close();
            } else {
                if(httpUrlConnection.getResponseCode()!=401){ // 인증 오류(401)가 아닌 경우에만 로그를 남긴다.
                    LogUtils.LOGD(LOGTAG, "code : " + httpUrlConnection.getResponseCode());
                }
            }

            httpUrlConnection.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        } finally {
            if(httpUrlConnection != null) httpUrlConnection.disconnect();
        }
        return rtnMsg;
    }

    /**
     * 응답 헤더의 쿠키는 현재 별도로 저장하지 않는다.
     * @param headerFields
     */
    public static void setCookie(Map<String, List<String>> headerFields) {
        CookieManager.getInstance();
    }

    /**
     * RestFul 전송 객체에 담아서 전송할 customHeader 를 설정한다.
     * @return
     */
    public static Map<String, String> getCustomHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("is-mobile", "true");
        headers.put("device-brand", android.os.Build.BRAND);		// 디바이스 브랜드 정보전송
        headers.put("device-model", android.os.Build.MODEL);		// 디바이스 모델 정보전송
        headers.put("os-type", "android");
        headers.put("os-version", ""+android.os.Build.VERSION.SDK_INT);
        headers.put("app-package-name", "org.evlevel");	// 패키지명
        headers.put("app-version", "77");
        headers.put("app-id", "doban");
        return headers;
    }
}
