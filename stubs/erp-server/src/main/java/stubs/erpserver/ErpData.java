// Stand-in for the ERP server's database: what the ERP server stand-in answers from, read from a JSON file.
package stubs.erpserver;

import com.alrito.common.constants.DBTranslationResp;
import com.alrito.contracts.common.dtos.ModuleDescription;
import com.alrito.modules.supplychain.contracts.DTOFetchWeightScaleConfigResult;
import com.alrito.modules.supplychain.contracts.DTOParseWeightBarcodeResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data file's shape (see erp-server-data.json).
 */
public class ErpData {

	public int port = 8090;
	public List<User> users = new ArrayList<>();
	public DTOFetchWeightScaleConfigResult weightScaleConfig = new DTOFetchWeightScaleConfigResult();
	/** Package barcode to what it stands for. */
	public Map<String, DTOParseWeightBarcodeResponse> barcodes = new LinkedHashMap<>();
	/** Value-object class name to its rows (column to value; an object value is a reference). */
	public Map<String, List<Map<String, Object>>> valueObjects = new LinkedHashMap<>();
	/** What CoreWS.getAvailableModules lists: each module's id, its own address and its entity types. */
	public List<ModuleDescription> modules = new ArrayList<>();
	/** Entity type to its records (column to value), for UnifiedEntityWS. */
	public Map<String, List<Map<String, Object>>> entities = new LinkedHashMap<>();
	public List<DBTranslationResp> dbTranslations = new ArrayList<>();
	public List<AttendanceClient> attendanceClients = new ArrayList<>();
	/** Attendance machine config file code to the config sent to attcron. */
	public Map<String, Map<String, Object>> attendanceConfigs = new LinkedHashMap<>();

	public static class User {
		public String id;
		public String loginId;
		public String name1;
		/** Plain; the server compares hashes. */
		public String password;
	}

	public static class AttendanceClient {
		public String clientId;
		public String clientSecret;
	}
}
