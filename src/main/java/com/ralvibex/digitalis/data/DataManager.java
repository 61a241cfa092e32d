/*
 * Connects the app's screens to two stores: the remote web service, reached through Client, and
 * the local SQLite tables, reached through five db adapters. Download methods fetch JSON, map each
 * element onto an entity and insert it through an adapter. The adapter is opened and closed around
 * every single insert or query. Write methods send query strings or hand-built JSON bodies, and
 * when the response is non-null they copy the change into the local table. Login and settings
 * results go into shared preferences, and the stored "user_id" and "settings_id" values are later
 * read back into request bodies. Server dates are stored as epoch-millisecond strings when a known
 * pattern parses them, otherwise as the server's raw text.
 */
package com.ralvibex.digitalis.data;

import android.app.Activity;
import android.content.Context;
import android.database.SQLException;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.ralvibex.digitalis.data.dbadapters.CPDTypeDbAdapter;
import com.ralvibex.digitalis.data.dbadapters.CurriculumDbAdapter;
import com.ralvibex.digitalis.data.dbadapters.CurriculumItemDbAdapter;
import com.ralvibex.digitalis.data.dbadapters.PDPDbAdapter;
import com.ralvibex.digitalis.data.dbadapters.UserCPDDbAdapter;
import com.ralvibex.digitalis.entities.CPDType;
import com.ralvibex.digitalis.entities.Curriculum;
import com.ralvibex.digitalis.entities.CurriculumItem;
import com.ralvibex.digitalis.entities.Journal;
import com.ralvibex.digitalis.entities.MyFeed;
import com.ralvibex.digitalis.entities.NewsFeed;
import com.ralvibex.digitalis.entities.PDP;
import com.ralvibex.digitalis.entities.UserCPD;
import com.ralvibex.digitalis.service.Client;
import com.ralvibex.digitalis.utils.CommonUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no cached entities of its own; every read goes through an adapter and every download
 * writes straight into one.
 */
public class DataManager {

    /**
     * Shared instance created lazily by getInstance and reused for the rest of the process.
     */
    public static DataManager instance;
    /**
     * Context from the first getInstance call; it is also the context every adapter and the client
     * were obtained with.
     */
    Context context;
    Client client;
    UserCPDDbAdapter userCPDDbAdapter;
    CPDTypeDbAdapter cpdTypeDbAdapter;
    PDPDbAdapter pdpDbAdapter;
    CurriculumDbAdapter curriculumDbAdapter;
    CurriculumItemDbAdapter curriculumItemDbAdapter;

    /**
     * Resolves the client and each adapter once, so all methods below share the same adapter
     * objects.
     */
    public DataManager(Context context) {
        this.context = context;
        client = Client.getInstance(context);
        userCPDDbAdapter = UserCPDDbAdapter.getInstance(context);
        cpdTypeDbAdapter = CPDTypeDbAdapter.getInstance(context);
        pdpDbAdapter = PDPDbAdapter.getInstance(context);
        curriculumDbAdapter = CurriculumDbAdapter.getInstance(context);
        curriculumItemDbAdapter = CurriculumItemDbAdapter.getInstance(context);
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static DataManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataManager(context);
        }
        return instance;
    }

    /**
     * Expects the body to be a top-level JSON array of objects with "id" and "typeName". A null
     * response writes nothing. A missing key throws JSONException partway through, and rows
     * already inserted stay in the table.
     */
    public void downloadCPDTypes(Activity activity) throws IOException, JSONException {
        // Passes false as the third argument, where the per-user downloads (PDPs, user CPDs,
        // settings) pass true.
        String cpdString = client.getJSONFromUrl(CommonUtils.CPD_TYPES_URL, null, false, activity);
        if(cpdString!=null)
        {
            JSONArray jsonArray = new JSONArray(cpdString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                CPDType cpdType = new CPDType();
                cpdType.setId(jsonObject.getString("id"));
                cpdType.setTypeName(jsonObject.getString("typeName"));
                // The adapter is opened and closed around each single insert, not once for the
                // whole batch.
                cpdTypeDbAdapter.open();
                cpdTypeDbAdapter.createCPDType(cpdType);
                cpdTypeDbAdapter.close();
            }
        }

    }

    /**
     * Expects an object whose "data" array holds curriculums, each carrying its own nested
     * "CurriculumItems" array. Each curriculum row is inserted before its items. If
     * "CurriculumItems" is missing, the curriculum row is already saved when the JSONException
     * stops the loop.
     */
    public void downloadCurriculums(Activity activity) throws IOException, JSONException {
        String curriculumString = client.getJSONFromUrl(CommonUtils.CURRICULUM_URL, null, false, activity);
        if(curriculumString!=null)
        {
            JSONObject curriculumResponse = new JSONObject(curriculumString);
            JSONArray jsonArray =curriculumResponse.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Curriculum curriculum = new Curriculum();
                curriculum.setId(jsonObject.getString("id"));
                curriculum.setTitle(jsonObject.getString("title"));
                curriculum.setDc(jsonObject.getString("Dc"));
                curriculum.setDescription(jsonObject.getString("description"));
                curriculum.setModifieddate(jsonObject.getString("modifieddate"));
                curriculum.setCreateddate(jsonObject.getString("createddate"));
                curriculum.setCreatedby(jsonObject.getString("createdby"));
                curriculum.setModifiedby(jsonObject.getString("modifiedby"));
                curriculumDbAdapter.open();
                curriculumDbAdapter.createCurriculum(curriculum);
                curriculumDbAdapter.close();

                // Items are read from the nested array, yet each one's curriculumId comes from the
                // item's own "curriculumId" key rather than from the enclosing curriculum.
                JSONArray jsonArray2 = jsonObject.getJSONArray("CurriculumItems");
                for (int j = 0; j < jsonArray2.length(); j++) {
                    JSONObject jsonObject2 = jsonArray2.getJSONObject(j);
                    CurriculumItem curriculumItem = new CurriculumItem();
                    curriculumItem.setId(jsonObject2.getString("id"));
                    curriculumItem.setCurriculumId(jsonObject2.getString("curriculumId"));
                    curriculumItem.setItemTitle(jsonObject2.getString("ItemTitle"));
                    curriculumItem.setItemNumber(jsonObject2.getString("ItemNumber"));
                    curriculumItem.setParentItemId(jsonObject2.getString("ParentItemId"));
                    curriculumItem.setCreateddate(jsonObject2.getString("createdDate"));
                    curriculumItem.setCreatedby(jsonObject2.getString("createdBy"));
                    curriculumItem.setCurriculumItem2(jsonObject2.getString("CurriculumItem2"));

                    curriculumItemDbAdapter.open();
                    curriculumItemDbAdapter.createCurriculumItem(curriculumItem);
                    curriculumItemDbAdapter.close();
                }
            }

        }
    }

    /**
     * The id is a curriculum id, handed to the adapter's lookup by curriculum. The empty list
     * created first is replaced by whatever the adapter returns.
     */
    public ArrayList<CurriculumItem> getCurriculumItemsById(String id) {
        ArrayList<CurriculumItem> itemsList = new ArrayList<>();
        curriculumItemDbAdapter.open();
        itemsList = curriculumItemDbAdapter.getCurriculumsByCurriculumId(id);
        curriculumItemDbAdapter.close();
        return itemsList;
    }

    /**
     * Returns the adapter's result for the id, replacing the placeholder object built on the line
     * before.
     */
    public Curriculum getCurriculum(String id) {
        Curriculum item = new Curriculum();
        curriculumDbAdapter.open();
        item = curriculumDbAdapter.getCurriculum(id);
        curriculumDbAdapter.close();
        return item;
    }

    /**
     * Local read only; no network call.
     */
    public ArrayList<Curriculum> getCurriculums() {
        ArrayList<Curriculum> itemsList = new ArrayList<>();
        curriculumDbAdapter.open();
        itemsList = curriculumDbAdapter.getCurriculums();
        curriculumDbAdapter.close();
        return itemsList;
    }

    /**
     * Downloads the signed-in user's PDPs from the "data" array. Four date fields are normalized
     * to epoch milliseconds where possible, and each PDP is inserted on its own.
     */
    public void downloadPDPs(Activity activity) throws IOException, JSONException {

        String pdpString = client.getJSONFromUrl(CommonUtils.PDP_BY_USER_URL, null, true, activity);
        if(pdpString!=null)
        {
            JSONObject jsonObject = new JSONObject(pdpString);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                PDP pdp = new PDP();

                pdp.setId(jsonObject1.getString("id"));
                pdp.setTitle(jsonObject1.getString("title"));
                pdp.setDc(jsonObject1.getString("Dc"));
                pdp.setUserid(jsonObject1.getString("userid"));
                // Tries the pattern with milliseconds first, then the one without, and finally
                // keeps the raw text. A JSON null reaches here as the text "null", fails both
                // patterns and is stored as "null".
                String start_date = jsonObject1.getString("start_date");
                if(start_date!=null){
                    try {
                        pdp.setStart_date(String.valueOf(CommonUtils.stringToDate(start_date, "yyyy-MM-dd'T'HH:mm:ss.SSS").getTime()));
                    }catch (Exception e){
                        try{
                            pdp.setStart_date(String.valueOf(CommonUtils.stringToDate(start_date, "yyyy-MM-dd'T'HH:mm:ss").getTime()));
                        }catch (Exception e1){
                            pdp.setStart_date(jsonObject1.getString("start_date"));
                        }

                    }
                }

                // Same three-step fallback as start_date, applied to the modification date.
                String Modifieddate = jsonObject1.getString("modifieddate");
                if (Modifieddate != null) {
                    try {
                        pdp.setModifieddate(String.valueOf(CommonUtils.stringToDate(Modifieddate, "yyyy-MM-dd'T'HH:mm:ss.SSS").getTime()));
                    } catch (Exception e) {
                        try {
                            pdp.setModifieddate(String.valueOf(CommonUtils.stringToDate(Modifieddate, "yyyy-MM-dd'T'HH:mm:ss").getTime()));
                        } catch (Exception e1) {
                            pdp.setModifieddate(jsonObject1.getString("modifieddate"));
                        }
                    }
                }
                // Same fallback again for the creation date.
                String createddate = jsonObject1.getString("createddate");
                if (createddate != null) {
                    try {
                        pdp.setCreateddate(String.valueOf(CommonUtils.stringToDate(createddate, "yyyy-MM-dd'T'HH:mm:ss.SSS").getTime()));
                    } catch (Exception e) {
                        try {
                            pdp.setCreateddate(String.valueOf(CommonUtils.stringToDate(createddate, "yyyy-MM-dd'T'HH:mm:ss").getTime()));
                        } catch (Exception e1) {
                            pdp.setCreateddate(jsonObject1.getString("createddate"));
                        }
                    }
                }

                // Same fallback for the end date. changePDPStatus later relies on these values
                // being numeric to turn them back into dates.
                String end_date = jsonObject1.getString("end_date");
                if(end_date!=null){
                    try {
                        pdp.setEnd_date(String.valueOf(CommonUtils.stringToDate(end_date, "yyyy-MM-dd'T'HH:mm:ss.SSS").getTime()));
                    }catch (Exception e){
                        try{
                            pdp.setEnd_date(String.valueOf(CommonUtils.stringToDate(end_date, "yyyy-MM-dd'T'HH:mm:ss").getTime()));
                        }catch (Exception e1){
                            pdp.setEnd_date(jsonObject1.getString("end_date"));
                        }
                    }
                }
                // "Curriculum" is stored as the text of that field, separate from the
                // "curriculumid" key read just above.
                pdp.setCurriculumid(jsonObject1.getString("curriculumid"));
                pdp.setRemarks(jsonObject1.getString("remarks"));
                pdp.setPdp_status(jsonObject1.getString("pdp_status"));
                pdp.setCurriculum(jsonObject1.getString("Curriculum"));
                // A failing insert is swallowed, so one bad row does not stop the remaining PDPs
                // from being stored.
                try {
                    pdpDbAdapter.open();
                    pdpDbAdapter.createPDP(pdp);
                    pdpDbAdapter.close();
                } catch (Exception ignored) {

                }
            }
        }
    }

    /**
     * Returns whatever the adapter yields for the id, including its result when no row matches.
     */
    public PDP getSelectedPDP(String id) {
        pdpDbAdapter.open();
        PDP pdp = pdpDbAdapter.getPDP(id);
        pdpDbAdapter.close();
        return pdp;
    }

    /**
     * Updates the status in the local table first, then reads the whole PDP back and sends every
     * field to the server. The server therefore receives the new status together with the stored
     * title, dates and remarks. Returns "success" when the client's put returns a non-null object,
     * otherwise null.
     */
    public String changePDPStatus(String pdpId, String status, Activity activity) throws IOException {
        pdpDbAdapter.open();
        pdpDbAdapter.changePDPstatus(pdpId, status);
        pdpDbAdapter.close();
        pdpDbAdapter.open();
        PDP pdp = pdpDbAdapter.getPDP(pdpId);
        // Stored dates are epoch-millisecond strings when the download parsed them. They are
        // turned into yyyy/MM/dd for the server. A raw value such as "null" makes Long.parseLong
        // throw NumberFormatException, and that value is sent unchanged.
        try {
            Date sdate = new Date();
            sdate.setTime(Long.parseLong(pdp.getStart_date()));
            pdp.setStart_date(CommonUtils.dateToString(sdate, "yyyy/MM/dd"));
        } catch (NumberFormatException e) {

        }
        // Same conversion for the end date; the two fields are handled independently, so one can
        // convert while the other stays raw.
        try {
            Date edate = new Date();
            edate.setTime(Long.parseLong(pdp.getEnd_date()));
            pdp.setEnd_date(CommonUtils.dateToString(edate, "yyyy/MM/dd"));
        } catch (NumberFormatException e) {

        }

        // Only the title and remarks are URL-encoded; the id, curriculum id, status and dates are
        // appended as they are.
        String url = CommonUtils.UPDATE_PDP;
        url = url + "?pdpId=" + pdp.getId() + "&pdpTitle=" + URLEncoder.encode(pdp.getTitle(), "utf-8")
                + "&curriculumId=" + pdp.getCurriculumid()
                + "&pdp_status=" + pdp.getPdp_status()
                + "&startDate=" + pdp.getStart_date()
                + "&endDate=" + pdp.getEnd_date()
                + "&pdpRemarks=" + URLEncoder.encode(pdp.getRemarks(), "utf-8");
        JSONObject edited = client.put(url, null, true, activity);
        String sucess = null;
        if (edited != null) {
            sucess = "success";
        }
        return sucess;
    }

    /**
     * Tries to refresh the local CPD table from the server. Any exception, whether network, parse
     * or a short date string, is swallowed, and the method then returns the locally stored rows in
     * the requested sort. The one exception is an array whose first slot is null or missing, which
     * includes an empty array: that case returns null and skips the local read.
     */
    public ArrayList<UserCPD> downloadUserCPDs(Activity activity, String sort) throws IOException, JSONException {
        try {
            String cpdString = client.getJSONFromUrl(CommonUtils.CPD_BY_USER_URL, null, true, activity);
            ArrayList<UserCPD> arrCPD = new ArrayList<>();
            if (cpdString != null) {
                JSONArray jsonArray = new JSONArray(cpdString);
                // isNull(0) is true for an empty array as well as for a leading JSON null.
                if (jsonArray.isNull(0)) {
                    return null;
                } else {
                    Log.e("data", cpdString);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Each element keeps its evidence list in "cpdMediaList" and the record
                        // itself in "cpd_data". The PDP title and CPD type name sit on the outer
                        // element, not inside "cpd_data".
                        JSONArray jsonEvedenceArray = jsonObject.getJSONArray("cpdMediaList");
                        JSONObject jsonObject1 = jsonObject.getJSONObject("cpd_data");

                        UserCPD userCpd = new UserCPD();

                        ArrayList<Uri> arrEvedence = new ArrayList<>();

                        for (int k = 0; k < jsonEvedenceArray.length(); k++) {
                            JSONObject c = (JSONObject) jsonEvedenceArray.get(k);
                            // Each evidence entry contributes one Uri, parsed from its
                            // "cpdEvidenceUrl" text.
                            arrEvedence.add(Uri.parse(c.getString("cpdEvidenceUrl")));
                        }
                        userCpd.setArrEvidence(arrEvedence);

                        JSONArray jsonArray1 = jsonObject1.getJSONArray("cpd_curriculumitem");
                        ArrayList<String> arrCurriculumPoints = new ArrayList<>();
                        for (int j = 0; j < jsonArray1.length(); j++) {
                            // Curriculum item ids are kept as strings in server order;
                            // createUserCPD later joins this same list into a comma-separated
                            // query value.
                            arrCurriculumPoints.add(jsonArray1.getString(j));
                        }
                        userCpd.setArrCurriculumPoints(arrCurriculumPoints);
                        userCpd.setStrPDPTitle(jsonObject.getString("pdp_title"));
                        userCpd.setStrCPDType(jsonObject.getString("cpdType_name"));
                        userCpd.setStrCPDTypeId(jsonObject1.getString("cpd_type"));

                        userCpd.setStrSummary(jsonObject1.getString("summary"));
                        userCpd.setStrReflection(jsonObject1.getString("reflection"));
                        // The record's date comes from "modifieddate" and goes through the same
                        // milliseconds, then seconds, then raw fallback used for PDPs.
                        String CPDdate = jsonObject1.getString("modifieddate");
                        if (CPDdate != null) {
                            try {
                                userCpd.setStrDate(String.valueOf(CommonUtils.stringToDate(CPDdate, "yyyy-MM-dd'T'HH:mm:ss.SSS").getTime()));
                            } catch (Exception exc) {
                                try {
                                    userCpd.setStrDate(String.valueOf(CommonUtils.stringToDate(CPDdate, "yyyy-MM-dd'T'HH:mm:ss").getTime()));
                                } catch (Exception e) {
                                    userCpd.setStrDate(jsonObject1.getString("modifieddate"));
                                }
                            }
                        }
                        userCpd.setStrPDPId(jsonObject1.getString("pdp_id"));

                        // Boolean.parseBoolean yields true only for "true" in any letter case; any
                        // other text, including "1", gives false.
                        userCpd.setImpact(Boolean.parseBoolean(jsonObject1.getString("impact")));
                        userCpd.setStrStatus(jsonObject1.getString("record_status"));
                        userCpd.setIsFlaged(jsonObject1.getString("isflagged"));
                        userCpd.setStrCPDId(jsonObject1.getString("id"));
                        userCpd.setStrTitle(jsonObject1.getString("title"));
                        userCpd.setStrTimeMinutes(jsonObject1.getString("timeSpentMinuits"));
                        // Keeps only the first 19 characters of the creation timestamp, dropping
                        // any fractional seconds. Text shorter than 19 characters throws
                        // StringIndexOutOfBoundsException, which the outer catch swallows, so the
                        // remaining elements are not stored.
                        userCpd.setStrCreatedDateTime(jsonObject1.getString("created_date").substring(0, 19));
                        userCpd.setStrKeyWords(jsonObject1.getString("keywords"));
                        userCpd.setStrImpactReson(jsonObject1.getString("impact_reason"));
                        userCpd.setStrCPDPoints(jsonObject1.getString("cpd_points"));
                        userCpd.setStrURL(jsonObject1.getString("evidenceurls"));
                        userCpd.setStrTimeHours(jsonObject1.getString("timeSpentHours"));
                        userCpd.setIsRemindMe(jsonObject1.getString("remindme"));

                        // Rows inserted before a failure stay in the table.
                        userCPDDbAdapter.open();
                        userCPDDbAdapter.createCPD(userCpd);
                        userCPDDbAdapter.close();
                    }
                }
            }
        } catch (Exception ignored) {

        }
        // Runs whether or not the download succeeded, so the caller always sees the local table.
        userCPDDbAdapter.open();
        ArrayList<UserCPD> arrCPD = userCPDDbAdapter.getUserCPDs(sort);
        userCPDDbAdapter.close();
        return arrCPD;
    }

    /**
     * The search text is passed to the adapter unchanged; matching rules live in UserCPDDbAdapter.
     */
    public ArrayList<UserCPD> searchCPDs(String searchStrCpd) {
        ArrayList<UserCPD> searchArrCPD = new ArrayList<>();
        userCPDDbAdapter.open();
        searchArrCPD = userCPDDbAdapter.searchUserCPDs(searchStrCpd);
        userCPDDbAdapter.close();
        return searchArrCPD;
    }


    /**
     * The email is appended to the query without URL encoding. A "status" of "1", compared
     * ignoring case, returns "sucess"; any other status returns "error". If "status" is missing,
     * the server's "Message" text is returned instead, and if that key is missing too,
     * JSONException reaches the caller. A null response returns null.
     */
    public String forgotPW(String strPwEmail, Activity activity) throws JSONException {
        JSONObject jsonObject = client.postJSONFromUrl(CommonUtils.FORGOT_PW_URL + "?userEmail=" + strPwEmail, null, false, activity);
        String result = null;
        if (jsonObject != null) {
            try {
                String status = jsonObject.getString("status");
                if (!status.equalsIgnoreCase("1")) {
                    result = "error";
                } else {
                    result = "sucess";
                }
            } catch (Exception e) {
                result = jsonObject.getString("Message");
            }
        }
        return result;
    }

    /**
     * Refreshes CPD types from the server, ignoring any failure, then returns the local table.
     * After a failed download the caller still gets the types stored earlier.
     */
    public ArrayList getCPDTypes(Activity activity) {
        try {
            downloadCPDTypes(activity);
        } catch (Exception ignored) {

        }
        ArrayList arrCpdTypes = new ArrayList<>();
        cpdTypeDbAdapter.open();
        arrCpdTypes = cpdTypeDbAdapter.getCPDTypes();
        cpdTypeDbAdapter.close();
        return arrCpdTypes;
    }

    /**
     * Not cached locally; each call fetches and maps the whole journal list afresh, keeping the
     * server's order.
     */
    public ArrayList<Journal> getJournals(Activity activity) throws IOException, JSONException {
        ArrayList<Journal> arrJournals = new ArrayList<>();
        String jornalsString = client.getJSONFromUrl(CommonUtils.JOURNALS_FEEDS, null, false, activity);
        JSONArray jsonArray = new JSONArray(jornalsString);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            if (jsonObject != null) {
                Journal journal = new Journal();
                journal.setId(jsonObject.getString("id"));
                journal.setFeedTitle(jsonObject.getString("feedTitle"));
                journal.setIsDefault(jsonObject.getString("isDefault"));
                journal.setCreatedDate(jsonObject.getString("createdDate"));
                journal.setModifiedDate(jsonObject.getString("modifiedDate"));
                journal.setStatus(jsonObject.getString("status"));
                journal.setJournalUrl(jsonObject.getString("journalUrl"));

                arrJournals.add(journal);
            }
        }
        return arrJournals;
    }

    /**
     * Same shape as getJournals, except the link is read from the capitalised "NewsFeedUrl" key.
     */
    public ArrayList<NewsFeed> getNewsFeeds(Activity activity) throws IOException, JSONException {
        ArrayList<NewsFeed> arrNewsFeed = new ArrayList<>();
        String newsString = client.getJSONFromUrl(CommonUtils.NEWS_FEEDS, null, false, activity);
        JSONArray jsonArray = new JSONArray(newsString);

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            NewsFeed newsFeed = new NewsFeed();
            newsFeed.setId(jsonObject.getString("id"));
            newsFeed.setFeedTitle(jsonObject.getString("feedTitle"));
            newsFeed.setIsDefault(jsonObject.getString("isDefault"));
            newsFeed.setCreatedDate(jsonObject.getString("createdDate"));
            newsFeed.setModifiedDate(jsonObject.getString("modifiedDate"));
            newsFeed.setStatus(jsonObject.getString("status"));
            newsFeed.setNewsFeedUrl(jsonObject.getString("NewsFeedUrl"));

            arrNewsFeed.add(newsFeed);
        }
        return arrNewsFeed;
    }

    /**
     * Sends only the server delete; this method does not touch the local CPD table. An IOException
     * is printed and not rethrown.
     */
    public void deletCpd(String cpdId, Activity activity) {
        try {
            client.delete(CommonUtils.DELET_CPD + "?id=" + cpdId, null, true, activity);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Local read of every stored PDP; no network call.
     */
    public ArrayList<PDP> getPDPs() {
        ArrayList<PDP> arrPDP = new ArrayList<>();
        pdpDbAdapter.open();
        arrPDP = pdpDbAdapter.getPDPs();
        pdpDbAdapter.close();
        return arrPDP;
    }

    /**
     * Delegates unchanged to the client; the three lists and tag names are passed straight
     * through.
     */
    public HashMap<String, ArrayList<String>> getRssData(String rssFeedUrl, ArrayList<String> title, ArrayList<String> liknArray, ArrayList<String> decriptionArray, String tagOne, String tagTwo, String tagThree) {

        return client.getRssData(rssFeedUrl, title, liknArray, decriptionArray, tagOne, tagTwo, tagThree);
    }

    /**
     * Local-only counterpart of downloadUserCPDs: same sort argument, no network call.
     */
    public ArrayList<UserCPD> getUserCPDs(Activity activity, String sort) {
        ArrayList<UserCPD> arrCPD = new ArrayList<>();
        userCPDDbAdapter.open();
        arrCPD = userCPDDbAdapter.getUserCPDs(sort);
        userCPDDbAdapter.close();
        return arrCPD;
    }

    /**
     * Which rows count as flagged is decided by the adapter query.
     */
    public ArrayList<UserCPD> getFlaggedUserCPDs(Activity activity) {
        ArrayList<UserCPD> arrUserCPD = new ArrayList<>();
        userCPDDbAdapter.open();
        arrUserCPD = userCPDDbAdapter.getFlaggedUserCPDs();
        userCPDDbAdapter.close();
        return arrUserCPD;
    }

    /**
     * The password is URL-encoded, the user name is not. On status "1" the profile in "data" and
     * the plain password are stored in shared preferences and "sucess" is returned. Any other
     * status returns the server's "error_message". A null response returns null.
     */
    public String userLogin(String strUserName, String strPassword, Activity activity) throws JSONException, IOException {

        JSONObject jsonObject = client.postJSONFromUrl(CommonUtils.LOGIN_URL + "?UserName=" + strUserName + "&Password=" + URLEncoder.encode(strPassword, "utf-8"), null, false, activity);
        String result = null;
        if (jsonObject != null) {
            String status = jsonObject.getString("status");
            if (!status.equalsIgnoreCase("1")) {
                result = jsonObject.getString("error_message");
            } else {
                result = "sucess";
                // Profile data is saved before the password. If a required profile key is missing,
                // the JSONException leaves the password unsaved and propagates to the caller.
                saveUserData(jsonObject.getJSONObject("data"), activity);
                CommonUtils.saveInSharedPreference("password", strPassword, activity);

            }

        }
        return result;
    }

    /**
     * Stores the required profile keys unconditionally, so a missing one throws before the keys
     * after it are written. The optional fields share one try block, so the first missing optional
     * field silently skips every optional field after it, in the order graduation_year, country,
     * town, institution, profession.
     */
    private void saveUserData(JSONObject mJsonObject, Activity activity) throws JSONException {
        CommonUtils.saveInSharedPreference("firstname", mJsonObject.getString("firstname"), activity);
        CommonUtils.saveInSharedPreference("user_email", mJsonObject.getString("email"), activity);
        CommonUtils.saveInSharedPreference("session_key", mJsonObject.getString("session_key"), activity);
        CommonUtils.saveInSharedPreference("user_name", mJsonObject.getString("user_name"), activity);
        CommonUtils.saveInSharedPreference("gmc_no", mJsonObject.getString("gmc_no"), activity);
        CommonUtils.saveInSharedPreference("firstname", mJsonObject.getString("firstname"), activity);
        // The "user_id" stored here is what createUserCPD, EditUserCPD and updateUserSettings
        // later insert as "userid", each with "0" as its fallback.
        CommonUtils.saveInSharedPreference("user_id", mJsonObject.getString("id"), activity);
        try {
            if (!mJsonObject.getString("graduation_year").equals(null))
                CommonUtils.saveInSharedPreference("graduation_year", mJsonObject.getString("graduation_year"), activity);
            if (!mJsonObject.getString("country").equals(null))
                CommonUtils.saveInSharedPreference("country", mJsonObject.getString("country"), activity);
            if (!mJsonObject.getString("town").equals(null))
                CommonUtils.saveInSharedPreference("town", mJsonObject.getString("town"), activity);
            if (!mJsonObject.getString("institution").equals(null))
                CommonUtils.saveInSharedPreference("institution", mJsonObject.getString("institution"), activity);
            if (!mJsonObject.getString("profession").equals(null))
                CommonUtils.saveInSharedPreference("profession", mJsonObject.getString("profession"), activity);

        } catch (Exception ignored) {

        }
    }

    /**
     * Same status handling as userLogin, with the social media type and user id in the query in
     * place of a password. No password is stored.
     */
    public String userLoginSocialMedia(String strUserName, String strSocialMediaType, String strSocialMediaUserId, Activity activity) throws JSONException {
        JSONObject jsonObject = client.postJSONFromUrl(CommonUtils.SOCIAL_MEDIA_CHECK_LOGIN + "?UserName=" + strUserName + "&socialMediaType=" + strSocialMediaType + "&socialMediaUId=" + strSocialMediaUserId, null, false, activity);
        String result = null;
        if (jsonObject != null) {
            String status = jsonObject.getString("status");
            if (!status.equalsIgnoreCase("1")) {
                result = jsonObject.getString("error_message");
            } else {
                result = "sucess";
                saveUserData(jsonObject.getJSONObject("data"), activity);
            }

        }
        return result;
    }

    /**
     * Registration only reports the outcome; nothing is written to shared preferences or the local
     * tables.
     */
    public String userRegister(String strUserName, String strFirstName, String strLastName, String strPassword, Activity activity) throws JSONException, IOException {
        JSONObject jsonObject = client.postJSONFromUrl(CommonUtils.REGISTER_URL + "?UserName=" + strUserName + "&Password=" + URLEncoder.encode(strPassword, "utf-8") + "&firstName=" + strFirstName + "&lastName=" + strLastName, null, false, activity);
        String result = null;
        if (jsonObject != null) {
            String status = jsonObject.getString("status");
            if (!status.equalsIgnoreCase("1")) {
                result = jsonObject.getString("error_message");
            } else {
                result = "sucess";
            }

        }
        return result;
    }

    /**
     * POSTs a new PDP with the fields in the query and params as the body. An IOException is
     * swallowed, which leaves the response null so the method returns null. On status "1" it
     * stores a local PDP built from the caller's own values plus the server's new id, and returns
     * "sucess". Any other status returns "error_message".
     */
    public String createPDP(String strNewPDPTitle, String strSelectedCurriculumId,
                            String strNewPDPSelectedCurriculumItemStatus, String strNewPDPSelectedStartDate, String strNewPDPSelectedEndDate, String strNewPDPSelectedRemarks, String params,
                            String strCurriculuItems, Activity activity) throws JSONException {

        JSONObject response = null;
        try {
            // The dates go to the server in whatever format the caller passed; only the title and
            // remarks are URL-encoded.
            response = client.post(CommonUtils.CREATE_PDP + "?pdpTitle=" + URLEncoder.encode(strNewPDPTitle, "utf-8") + "&curriculumId="
                    + strSelectedCurriculumId + "&pdp_status=" + strNewPDPSelectedCurriculumItemStatus + "&strCurriculumItemIds=" + strCurriculuItems + "&startDate="
                    + strNewPDPSelectedStartDate + "&endDate=" + strNewPDPSelectedEndDate + "&pdpRemarks=" + URLEncoder.encode(strNewPDPSelectedRemarks, "utf-8"), params, true, activity);
        } catch (IOException ignored) {

        }

        String result;
        if (response != null) {
            String status = response.getString("status");
            if (!status.equalsIgnoreCase("1")) {
                result = response.getString("error_message");
            } else {
                // The "data" member must be a JSON object, since it is cast directly; its "id"
                // becomes the local row's id.
                JSONObject jsonObject = (JSONObject) response.get("data");
                String id = jsonObject.getString("id");
                PDP pdp = new PDP();
                try {
                    pdp.setId(id);
                    pdp.setTitle(strNewPDPTitle);
                    pdp.setCurriculumid(strSelectedCurriculumId);
                    pdp.setPdp_status(strNewPDPSelectedCurriculumItemStatus);
                    try {
                        // Dates are expected as day/short-month-name/year for the local copy. When
                        // parsing fails, the field is simply left unset on the local PDP.
                        pdp.setStart_date(String.valueOf(CommonUtils.stringToDate(strNewPDPSelectedStartDate, "dd/MMM/yyyy").getTime()));
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    try {
                        pdp.setEnd_date(String.valueOf(CommonUtils.stringToDate(strNewPDPSelectedEndDate, "dd/MMM/yyyy").getTime()));
                    } catch (Exception ignored) {

                    }
                    pdp.setRemarks(strNewPDPSelectedRemarks);
                } catch (Exception ignored) {

                }
                // A SQLException on insert is ignored, and the method still reports "sucess"
                // because the server side succeeded.
                try {
                    pdpDbAdapter.open();
                    pdpDbAdapter.createPDP(pdp);
                    pdpDbAdapter.close();
                } catch (SQLException ignored) {

                }
                result = "sucess";
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Same query layout as changePDPStatus, but built from the caller's values rather than the
     * stored row. On a non-null response the local row is replaced with a PDP holding only id,
     * title, curriculum id, status, dates and remarks. Fields such as the creation date that the
     * download stored are not carried over. Returns "success" here, whereas createPDP returns
     * "sucess".
     */
    public String updatePDP(String strSelectedPDPID, String strNewPDPTitle,
                            String strSelectedCurriculumId, String strNewPDPSelectedCurriculumItemStatus,
                            String strNewPDPSelectedStartDate, String strNewPDPSelectedEndDate, String strNewPDPSelectedRemarks, String params,
                            Activity activity) throws IOException {
        String url = CommonUtils.UPDATE_PDP;
        url = url + "?pdpId=" + strSelectedPDPID + "&pdpTitle=" + URLEncoder.encode(strNewPDPTitle, "utf-8")
                + "&curriculumId=" + strSelectedCurriculumId
                + "&pdp_status=" + strNewPDPSelectedCurriculumItemStatus
                + "&startDate=" + strNewPDPSelectedStartDate
                + "&endDate=" + strNewPDPSelectedEndDate
                + "&pdpRemarks=" + URLEncoder.encode(strNewPDPSelectedRemarks, "utf-8");
        JSONObject edited = client.put(url, null, true, activity);
        String sucess = null;
        if (edited != null) {
            sucess = "success";
            PDP pdp = new PDP();
            try {
                pdp.setId(strSelectedPDPID);
                pdp.setTitle(strNewPDPTitle);
                pdp.setCurriculumid(strSelectedCurriculumId);
                pdp.setPdp_status(strNewPDPSelectedCurriculumItemStatus);
                try {
                    pdp.setStart_date(String.valueOf(CommonUtils.stringToDate(strNewPDPSelectedStartDate, "dd/MMM/yyyy").getTime()));
                } catch (Exception e) {
                    e.getMessage();
                }
                try {
                    pdp.setEnd_date(String.valueOf(CommonUtils.stringToDate(strNewPDPSelectedEndDate, "dd/MMM/yyyy").getTime()));
                } catch (Exception ignored) {

                }
                pdp.setRemarks(strNewPDPSelectedRemarks);
            } catch (Exception ignored) {

            }
            try {
                pdpDbAdapter.open();
                // Deleting before inserting makes the insert a replacement under the same id.
                pdpDbAdapter.deletePDP(strSelectedPDPID);
                pdpDbAdapter.createPDP(pdp);
                pdpDbAdapter.close();
            } catch (SQLException ignored) {

            }
        }
        return sucess;
    }

    /**
     * Reads a fixed RSS feed through the client; the activity argument is not passed on.
     */
    public List<MyFeed> getMyFeed(Activity activity) throws IOException, JSONException {
        return client.getRssMyFeed("http://feeds.example/category/cpdfeed/feed/");
    }

    /**
     * Sends a new CPD, stores the server's copy locally, then uploads each evidence file against
     * the new id. Text fields are escaped with JSONObject.quote. Numeric and flag fields such as
     * pdp_id, record_status, cpd_type, the time fields, remindme and cpd_points are inserted raw,
     * so each must already be a valid JSON literal. Returns "sucess" on a non-null response,
     * otherwise "Error".
     */
    public String createUserCPD(UserCPD userCPD, Activity activity, ArrayList<Uri> arrMediaPath) throws IOException, JSONException {
        String impact = "false";
        if (userCPD.isImpact())
            impact = "true";
        ArrayList<String> cis = userCPD.getArrCurriculumPoints();// Selected curriculum item ids
        StringBuilder buff = new StringBuilder();
        String sep = "";  // Empty on first iteration, then ","
        try {
            // Joins the selected ids, for example ["3","7","12"] into "3,7,12". A null list makes
            // size() throw, which is caught and leaves an empty string.
            for (int i = 0; i < cis.size(); i++) {
                String str = String.valueOf(cis.get(i));
                buff.append(sep);
                buff.append(str);
                sep = ",";
            }
        } catch (Exception e) {
            e.getMessage();
        }
        String csString = buff.toString();

        // The record id is fixed at 0 and isflagged at false for a new record, and "notes" carries
        // the title text.
        String body = "{ \"id\" : 0 , \"userid\" : " + CommonUtils.getFromSharedPreference("user_id", "0", activity)
                + " , \"pdp_id\" : " + userCPD.getStrPDPId() + ", \"title\" : " + JSONObject.quote(String.valueOf(userCPD.getStrTitle()))
                + ", \"notes\" : " + JSONObject.quote(String.valueOf(userCPD.getStrTitle())) + ", \"cpd_date\" : " + JSONObject.quote(String.valueOf(userCPD.getStrDate()))
                + ", \"record_status\" : " + userCPD.getStrStatus()
                + " , \"cpd_type\" : " + userCPD.getStrCPDTypeId() + " , \"EvidenceType\" : 1 "
                + " , \"timeSpentMinuits\" : " + userCPD.getStrTimeMinutes() + ", \"impact\" : " + impact + " , \"timeSpentHours\" : "
                + userCPD.getStrTimeHours() + " , \"summary\" : " + JSONObject.quote(String.valueOf(userCPD.getStrSummary())) + " , \"reflection\" : " + JSONObject.quote(String.valueOf(userCPD.getStrReflection()))
                + " , \"evidenceurls\" : " + JSONObject.quote(String.valueOf(userCPD.getStrURL())) + ", \"isflagged\" : " + "false"
                + " , \"remindme\" : " + userCPD.getIsRemindMe() + ", \"impact_reason\" : " + JSONObject.quote(String.valueOf(userCPD.getStrImpactReson()))
                + ", \"keywords\" : " + JSONObject.quote(String.valueOf(userCPD.getStrKeyWords())) + " , \"cpd_points\" : " + userCPD.getStrCPDPoints()
                + " }";

        JSONObject created = null;
        // The same id list fills both query parameters; with no ids the plain endpoint is used
        // without a query.
        if (!csString.equals("")) {
            created = client.post(CommonUtils.CREATE_CPD + "?CurriculumItemIdstr=" + csString + "&directlyAttachedCurriculumItemIdstr=" + csString, body, true, activity);
        } else {
            created = client.post(CommonUtils.CREATE_CPD, body, true, activity);
        }
        if (created != null) {
            UserCPD cpd = new UserCPD();
            // The response's "cpd_type" fills both the type name and the type id on the local
            // copy.
            cpd.setStrCPDType(created.getString("cpd_type"));
            cpd.setStrCPDTypeId(created.getString("cpd_type"));
            cpd.setStrSummary(created.getString("summary"));
            cpd.setStrReflection(created.getString("reflection"));
            // Tries a textual-month pattern with milliseconds, then without, then a numeric-month
            // pattern with seconds, and finally keeps the raw text.
            String date = created.getString("cpd_date");
            if (date != null) {
                try {
                    cpd.setStrDate(String.valueOf(CommonUtils.stringToDate(date, "yyyy-MMM-dd'T'HH:mm:ss.SSS").getTime()));
                } catch (Exception exc) {
                    try {
                        cpd.setStrDate(String.valueOf(CommonUtils.stringToDate(date, "yyyy-MMM-dd'T'HH:mm:ss").getTime()));
                    } catch (Exception exc1) {
                        try {
                            cpd.setStrDate(String.valueOf(CommonUtils.stringToDate(date, "yyyy-MM-dd'T'HH:mm:ss").getTime()));
                        } catch (Exception exc2) {
                            cpd.setStrDate(created.getString("cpd_date"));
                        }
                    }

                }
            }
            cpd.setStrPDPId(created.getString("pdp_id"));
            cpd.setImpact(Boolean.parseBoolean(created.getString("impact")));
            cpd.setIsFlaged(created.getString("isflagged"));
            cpd.setStrCPDId(created.getString("id"));
            cpd.setStrTitle(created.getString("title"));
            cpd.setStrTimeMinutes(created.getString("timeSpentMinuits"));
            // Creation time shorter than 19 characters throws here. The record then already exists
            // on the server but is neither stored locally nor given its uploads.
            cpd.setStrCreatedDateTime(created.getString("created_date").substring(0, 19));
            cpd.setStrKeyWords(created.getString("keywords"));
            cpd.setStrImpactReson(created.getString("impact_reason"));
            cpd.setStrCPDPoints(created.getString("cpd_points"));
            cpd.setStrURL(created.getString("evidenceurls"));
            cpd.setStrTimeHours(created.getString("timeSpentHours"));
            cpd.setIsRemindMe(created.getString("remindme"));
            cpd.setStrStatus(created.getString("record_status"));
            cpd.setArrEvidence(arrMediaPath);
            // Evidence and curriculum points come from the caller's inputs, not from the server
            // response.
            cpd.setArrCurriculumPoints(userCPD.getArrCurriculumPoints());

            userCPDDbAdapter.open();
            userCPDDbAdapter.createCPD(cpd);
            userCPDDbAdapter.close();

            // An extension is looked up only when the Uri text contains a dot. Only an exact
            // lowercase "jpg" goes to the image endpoint: "photo.jpg" goes to images, while
            // "photo.JPG", "photo.jpeg" or "clip.m4a" go to the audio endpoint. Upload exceptions
            // are not caught, so one failure aborts the rest after the local row is saved.
            for (Uri sourcePath : arrMediaPath) {
                String extension = null;
                if (sourcePath.toString().contains(".")) {
                    extension = MimeTypeMap.getFileExtensionFromUrl(sourcePath.toString());
                }
                if ("jpg".equals(extension)) {
                    client.uploadFile(String.valueOf(sourcePath), CommonUtils.CREATE_EVEDENCE_IMEAGE + "?cpdId=" +
                            created.getString("id"), activity);
                } else {
                    client.uploadFile(String.valueOf(sourcePath), CommonUtils.CREATE_EVEDENCE_AUDIO + "?cpdId=" +
                            created.getString("id"), activity);
                }
            }
            return "sucess";
        } else {
            return "Error";
        }
    }


    /**
     * Local lookup by CPD id; no network call.
     */
    public UserCPD getCPDByID(String strCPDId) {
        userCPDDbAdapter.open();
        UserCPD userCPD = userCPDDbAdapter.getUserCPD(strCPDId);
        userCPDDbAdapter.close();
        return userCPD;
    }

    /**
     * Sends the edited record with its real id and current flag state, then rewrites the local row
     * whatever the server answered. Media are uploaded only when the server returned a non-null
     * object. Returns "sucess" on a non-null response, otherwise null.
     */
    public String EditUserCPD(UserCPD userCPD, Activity activity, ArrayList<Uri> arrMediaPath) throws IOException, JSONException {
        String sucess = null;
        String impact = "false";
        if (userCPD.isImpact())
            impact = "true";
        ArrayList<String> cis = userCPD.getArrCurriculumPoints();// Selected curriculum item ids
        StringBuilder buff = new StringBuilder();
        String sep = "";  // Empty on first iteration, then ","
        try {
            for (int i = 0; i < cis.size(); i++) {
                String str = String.valueOf(cis.get(i));
                buff.append(sep);
                buff.append(str);
                sep = ",";
            }
        } catch (Exception e) {

        }
        String csString = buff.toString();
        // A date holding the text "null" is replaced by the creation timestamp so the body carries
        // a usable value.
        if (userCPD.getStrDate().equals("null")) {
            userCPD.setStrDate(userCPD.getStrCreatedDateTime());
        }
        // Defaults keep the raw JSON literals valid: a missing remind flag becomes false and a
        // missing type id becomes 1.
        if (userCPD.getIsRemindMe() == null)
            userCPD.setIsRemindMe("false");
        if (userCPD.getStrCPDTypeId() == null)
            userCPD.setStrCPDTypeId("1");
        String body = "{ \"id\" : " + userCPD.getStrCPDId() + ", \"userid\" : " + CommonUtils.getFromSharedPreference("user_id", "0", activity)
                + ", \"pdp_id\" : " + userCPD.getStrPDPId() + ", \"title\" : " + JSONObject.quote(String.valueOf(userCPD.getStrTitle()))
                + ", \"notes\" : " + JSONObject.quote(String.valueOf(userCPD.getStrTitle())) + ", \"cpd_date\" : " + JSONObject.quote(String.valueOf(userCPD.getStrDate()))
                + ", \"record_status\" : " + userCPD.getStrStatus()
                + ", \"cpd_type\" : " + userCPD.getStrCPDTypeId() + ", \"EvidenceType\" : 1"
                + ", \"timeSpentMinuits\" : " + userCPD.getStrTimeMinutes() + ", \"impact\" : " + impact + ", \"timeSpentHours\" : "
                + userCPD.getStrTimeHours() + ", \"summary\" : "
                + JSONObject.quote(String.valueOf(userCPD.getStrSummary())) + ", \"reflection\" : " + JSONObject.quote(String.valueOf(userCPD.getStrReflection()))
                + ", \"evidenceurls\" : " + JSONObject.quote(String.valueOf(userCPD.getStrURL())) + ", \"isflagged\" : " + userCPD.getIsFlaged()
                + ", \"remindme\" :  " + userCPD.getIsRemindMe()
                + ", \"impact_reason\" : " + JSONObject.quote(String.valueOf(userCPD.getStrImpactReson())) + ", \"keywords\" :"
                + JSONObject.quote(String.valueOf(userCPD.getStrKeyWords())) + ", \"cpd_points\" : " + userCPD.getStrCPDPoints()
                + " }";

        // The query always carries the record id; the curriculum id list is added only when it is
        // non-empty, as in createUserCPD.
        String url;
        if (!csString.equals("")) {
            url = "?id=" + userCPD.getStrCPDId() + "&CurriculumItemIdstr=" + csString + "&directlyAttachedCurriculumItemIdstr=" + csString;
        } else {
            url = "?id=" + userCPD.getStrCPDId();
        }

        JSONObject edited = client.put(CommonUtils.EDIT_CPD + url, body, true, activity);

        // Converts the sent date into epoch milliseconds for the local row. It tries the first 10
        // characters as yyyy-MM-dd, then the full text as "dd MMM yyyy", then the first 12
        // characters as "dd MMM,yyyy". A substring on text that is too short throws and moves on
        // to the next attempt. If every attempt fails, the date stays as sent.
        try {
            userCPD.setStrDate(String.valueOf(CommonUtils.stringToDate(userCPD.getStrDate().substring(0, 10), "yyyy-MM-dd").getTime()));
        } catch (Exception e) {
            try {
                userCPD.setStrDate(String.valueOf(CommonUtils.stringToDate(userCPD.getStrDate(), "dd MMM yyyy").getTime()));
            } catch (Exception e1) {
                try {
                    userCPD.setStrDate(String.valueOf(CommonUtils.stringToDate(userCPD.getStrDate().substring(0, 12), "dd MMM,yyyy").getTime()));
                } catch (Exception ignored) {

                }
            }
        }

        // Trims the creation timestamp to 19 characters to match downloaded rows; shorter text is
        // left unchanged.
        try {
            userCPD.setStrCreatedDateTime(userCPD.getStrCreatedDateTime().substring(0, 19));
        } catch (Exception ignored) {

        }

        if (edited != null) {
            sucess = "sucess";
            try {
                // Each upload is wrapped separately, so one failed file does not stop the others.
                // The jpg-versus-audio split is the same as in createUserCPD.
                for (Uri sourcePath : arrMediaPath) {
                    String extension = null;
                    if (sourcePath.toString().contains(".")) {
                        extension = MimeTypeMap.getFileExtensionFromUrl(sourcePath.toString());
                    }
                    if ("jpg".equals(extension)) {
                        try {
                            client.uploadFile(String.valueOf(sourcePath), CommonUtils.CREATE_EVEDENCE_IMEAGE + "?cpdId=" +
                                    userCPD.getStrCPDId(), activity);
                        } catch (Exception ignored) {

                        }
                    } else {
                        try {
                            client.uploadFile(String.valueOf(sourcePath), CommonUtils.CREATE_EVEDENCE_AUDIO + "?cpdId=" +
                                    userCPD.getStrCPDId(), activity);
                        } catch (Exception ignored) {

                        }

                    }
                }
            } catch (Exception ignored) {

            }
        }
        // Runs after the server call whatever its result, so the local row reflects the edit even
        // when the PUT returned null.
        userCPDDbAdapter.open();
        userCPDDbAdapter.deleteCPD(userCPD.getStrCPDId());
        userCPDDbAdapter.createCPD(userCPD);
        userCPDDbAdapter.close();
        return sucess;
    }

    /**
     * The adapter's value is treated as epoch milliseconds and wrapped in a Date.
     */
    public Date getFirstCPDDate() {
        userCPDDbAdapter.open();
        long timestamp = userCPDDbAdapter.getFirstUserCPDDate();
        userCPDDbAdapter.close();
        return new Date(timestamp);
    }

    /**
     * The range is passed as epoch milliseconds. Any adapter exception yields 0 points.
     */
    public float getCPDPoints(Calendar startCalendar, Calendar endCalendar) {
        userCPDDbAdapter.open();
        float cpdPoints = 0;
        try {
            cpdPoints = userCPDDbAdapter.getCPDPointsByDate(startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis());
        } catch (Exception ignored) {

        }
        userCPDDbAdapter.close();
        return cpdPoints;
    }

    /**
     * Same millisecond range as getCPDPoints, returning the matching records instead of their
     * total.
     */
    public ArrayList<UserCPD> getCPDsByDate(Calendar startCalendar, Calendar endCalendar) {
        userCPDDbAdapter.open();
        ArrayList<UserCPD> arrUserCPD = userCPDDbAdapter.getCPDsByDate(startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis());
        userCPDDbAdapter.close();
        return arrUserCPD;
    }

    /**
     * Rebuilds the settings body from shared preferences. The stored flags "1" and "0" become true
     * and false, and an empty requiredPoints becomes 1.0. A "settings_id" of "0", the default when
     * getUserSetting never stored one, sends a POST. Any other id sends a PUT with the id appended
     * to the edit path. IOExceptions and the responses are ignored.
     */
    public void updateUserSettings(Activity activity) {
        String SettingsId = CommonUtils.getFromSharedPreference("settings_id", "0", activity);
        String impactFactor;
        String wr;
        if (CommonUtils.getFromSharedPreference("ImpactFactor", "0", activity).equals("1")) {
            impactFactor = "true";
        } else {
            impactFactor = "false";
        }
        if (CommonUtils.getFromSharedPreference("WeeklyReminder", "0", activity).equals("1")) {
            wr = "true";
        } else {
            wr = "false";
        }
        String points = CommonUtils.getFromSharedPreference("requiredPoints", "", activity);

        // The target dates are wrapped in quotes without escaping, and concatenating null writes
        // the literal null for "Curriculum".
        String body = "{" + "\"id\" : " + CommonUtils.getFromSharedPreference("settings_id", "0", activity) + ", \"userid\" : " + CommonUtils.getFromSharedPreference("user_id", "0", activity)
                + ", \"curriculumId\" : " + CommonUtils.getFromSharedPreference("Curriculum", "0", activity) + ", \"impactFactor\" : " + impactFactor + ","
                + "\"reminder\" : " + wr + ", \"targetStartDate\" : \"" + CommonUtils.getFromSharedPreference("reminder_sDate", "", activity) + "\", \"targetEndDate\" : \""
                + CommonUtils.getFromSharedPreference("reminder_eDate", "", activity) + "\", \"targetPoint\" : " + (points.isEmpty() ? "1.0" : points) + ", \"Curriculum\" : " + null + " }";

        // Existing settings are edited, otherwise new settings are posted
        if (!SettingsId.equals("0")) {
            try {
                client.put(CommonUtils.EDIT_USER_SETTINGS + CommonUtils.getFromSharedPreference("settings_id", "0", activity), body, true, activity);
            } catch (IOException ignored) {

            }
        } else {
            try {
                client.post(CommonUtils.POST_USER_SETTINGS, body, true, activity);
            } catch (IOException ignored) {

            }
        }
    }

    /**
     * Inverse of updateUserSettings. It stores the settings id and curriculum id, maps "true" to
     * "1" and anything else to "0" for the two flags, and stores the dates and target point as
     * text. A null response returns early. A missing key stops the remaining writes, while keys
     * already saved stay.
     */
    public void getUserSetting(Activity activity) {
        String settings = null;
        try {
            settings = client.getJSONFromUrl(CommonUtils.GET_USER_SETTINGS, null, true, activity);
        } catch (IOException e) {
            e.getMessage();
        }
        if (settings == null)
            return;
        try {
            JSONObject js = new JSONObject(settings);
            // Saving the id first means later updateUserSettings calls use PUT instead of POST.
            CommonUtils.saveInSharedPreference("settings_id", js.getString("id"), activity);
            CommonUtils.saveInSharedPreference("Curriculum", js.getString("curriculumId"), activity);
            if (js.getString("impactFactor").equals("true")) {
                CommonUtils.saveInSharedPreference("ImpactFactor", "1", activity);
            } else {
                CommonUtils.saveInSharedPreference("ImpactFactor", "0", activity);
            }
            if (js.getString("reminder").equals("true")) {
                CommonUtils.saveInSharedPreference("WeeklyReminder", "1", activity);
            } else {
                CommonUtils.saveInSharedPreference("WeeklyReminder", "0", activity);
            }
            CommonUtils.saveInSharedPreference("reminder_sDate", js.getString("targetStartDate"), activity);
            CommonUtils.saveInSharedPreference("reminder_eDate", js.getString("targetEndDate"), activity);
            CommonUtils.saveInSharedPreference("requiredPoints", js.getString("targetPoint"), activity);
        } catch (JSONException ignored) {

        }
    }

    /**
     * Clears every table through the shared helper, using the context passed in here rather than
     * the stored one. Failures are only logged.
     */
    public void deleteDB(Context context) {
        SQLiteDataBaseHelper sqlDBHelper = SQLiteDataBaseHelper.getInstance(context);
        try {
            sqlDBHelper.truncateTables();
        } catch (Exception e) {
            Log.e("DB error", e.getMessage());
        }

    }
}
