package com.garbelor.greenservice;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

/** The exam endpoints of the backend replacement: filtering, the recent papers, what a submit must hold, records. */
public class ExamBackendTest {
	private BackendServer server;
	private String token;

	@Before
	public void start() throws IOException {
		server = BackendServer.start(0, new File(System.getProperty("stubs.server.data", "stubs/server/data")));
		token = server.store.newToken(server.store.accountByPhone("13800000001"));
	}

	@After
	public void stop() {
		server.stop();
	}

	private JSONObject get(String action, String... params) throws IOException {
		StringBuilder query = new StringBuilder("token=" + token);
		for (int i = 0; i < params.length; i += 2) {
			query.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		URL url = new URL("http://127.0.0.1:" + server.port() + "/api/token-" + action + "?" + query);
		// Directly: the app's network stand-in may have set a default proxy selector in this JVM.
		try (InputStream in = url.openConnection(Proxy.NO_PROXY).getInputStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The ids of the reply's data list, or its statusCode when it failed. */
	private String ids(JSONObject reply) {
		if (!"0".equals(reply.getString("statusCode"))) {
			return "statusCode " + reply.getString("statusCode");
		}
		StringBuilder ids = new StringBuilder();
		for (Object o : reply.getJSONArray("data")) {
			ids.append(ids.length() == 0 ? "" : " ").append(((JSONObject) o).getString("id"));
		}
		return ids.toString();
	}

	private String submit(String pageId, String personId, String score, String isPass) throws IOException {
		return get("exam-mobile!submitPage.do", "examPersonPage.pageId", pageId, "examPersonPage.personId", personId,
				"examPersonPage.score", score, "examPersonPage.isPass", isPass).getString("statusCode");
	}

	@Test
	public void papersAreFoundByModuleSeriesNameAndTime() throws IOException {
		String list = "exam-mobile!getExamPagesList.do";
		assertEquals("EP3 EP1 EP2", ids(get(list, "examPage.moduleId", "EM1", "examPage.seriesId", "", "examPage.name", "")));
		assertEquals("EP1 EP2", ids(get(list, "examPage.moduleId", "EM1", "examPage.seriesId", "ES1", "examPage.name", "")));
		assertEquals("EP1", ids(get(list, "examPage.moduleId", "EM1", "examPage.seriesId", "ES1", "examPage.name", "维修")));
		String sale = "sale-exam-mobile!getExamPagesList.do";
		assertEquals("SP1", ids(get(sale, "saleExamPage.moduleId", "SM1", "time", "0")));
		assertEquals("SP1 SP2", ids(get(sale, "saleExamPage.moduleId", "SM1", "time", "1")));
		assertEquals("SP1 SP2 SP3", ids(get(sale, "saleExamPage.moduleId", "SM1", "time", "2")));
		assertEquals("SP1 SP2 SP3 SP4", ids(get(sale, "time", "")));
		assertEquals("statusCode 1", ids(get(sale, "time", "3")));
		// A paper's full score is the sum of its questions' points.
		assertEquals(20, get("exam-mobile!getExamPageById.do", "pageId", "EP1").getJSONObject("data").getIntValue("score"));
		assertEquals("statusCode 1", ids(get("exam-mobile!getExamPageSub.do", "pageId", "SP1")));
		assertEquals("ES1 ES2", ids(get("exam-mobile!getExamSeries.do", "moduleId", "EM1")));
		assertEquals("", ids(get("sale-exam-mobile!getExamSeries.do", "moduleId", "SM3")));
		assertEquals("statusCode 1", ids(get("sale-exam-mobile!getExamSeries.do", "moduleId", "")));
	}

	@Test
	public void theRecentPapersAreTheNewestForAKnownPerson() throws IOException {
		String list = "sale-exam-mobile!getExamPagesList.do";
		assertEquals("SP1 SP2 SP3 SP4", ids(get(list, "personId", "P1001", "first", "1")));
		assertEquals("statusCode 1", ids(get(list, "personId", "P9999", "first", "1")));
	}

	@Test
	public void aSubmittedPaperIsCheckedKeptAndCounted() throws IOException {
		assertEquals("1", submit("SP1", "P1001", "10", "1")); // a sale paper is no after-sales paper
		assertEquals("1", submit("EP1", "P1002", "10", "1")); // someone else's result
		assertEquals("1", submit("EP1", "P1001", "21", "1")); // above the paper's 20 points
		assertEquals("1", submit("EP1", "P1001", "-1", "0"));
		assertEquals("1", submit("EP1", "P1001", "12.5", "1"));
		assertEquals("1", submit("EP1", "P1001", "12", "yes"));
		assertEquals(0, get("exam-mobile!getPersonRecordNum.do", "personId", "P1001").getIntValue("data"));

		assertEquals("0", submit("EP1", "P1001", "11", "0"));
		assertEquals("0", submit("EP3", "P1001", "10", "1"));
		assertEquals(2, get("exam-mobile!getPersonRecordNum.do", "personId", "P1001").getIntValue("data"));
		assertEquals(0, get("exam-mobile!getPersonRecordNum.do", "personId", "P1002").getIntValue("data"));
		assertEquals(0, get("sale-exam-mobile!getPersonRecordNum.do", "personId", "P1001").getIntValue("data"));
		JSONArray records = get("exam-mobile!getPersonRecord.do", "personId", "P1001").getJSONArray("data");
		assertEquals("EP3 多联机故障排查 10 1", records.getJSONObject(0).getString("id") + " "
				+ records.getJSONObject(0).getString("name") + " " + records.getJSONObject(0).getString("score") + " "
				+ records.getJSONObject(0).getString("isPass"));
		assertEquals("EP1 11 0", records.getJSONObject(1).getString("id") + " "
				+ records.getJSONObject(1).getString("score") + " " + records.getJSONObject(1).getString("isPass"));
	}
}
