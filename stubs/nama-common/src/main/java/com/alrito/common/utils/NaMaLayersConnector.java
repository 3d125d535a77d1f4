// Stand-in for the maker's nama.common library (not served): NaMaLayersConnector.
package com.alrito.common.utils;

import com.alrito.common.IBaseEntityDTO;
import com.alrito.common.constants.Language;
import com.alrito.common.constants.OutputFormat;
import com.alrito.common.flatobjects.EntityReferenceData;
import com.alrito.common.layout.metadata.ReportMetadata;
import com.alrito.common.utilities.SimpleEntry;
import com.alrito.common.utils.translation.MessageTranslator;

import java.io.Closeable;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * The hook through which common code reaches ERP-layer services; the application installs one
 * with setInstance (null until then).
 */
public abstract class NaMaLayersConnector {

	private static volatile NaMaLayersConnector instance;

	public static NaMaLayersConnector getInstance() {
		return instance;
	}

	public static void setInstance(NaMaLayersConnector connector) {
		instance = connector;
	}

	public abstract Long nextMessageSequence();

	public abstract boolean isModuleLoaded(String module);

	public abstract BigDecimal getVacationRemainderBalance(Object empCodeOrId, Object vacationTypeIdOrCode,
			Object atDate);

	public abstract BigDecimal getVacation1RemainderBalance(Object empCodeOrId);

	public abstract BigDecimal getVacation2RemainderBalance(Object empCodeOrId);

	public abstract BigDecimal getVacation3RemainderBalance(Object empCodeOrId);

	public abstract InputStream getFile(Object fileId) throws Exception;

	/**
	 * Extra translators from the database; TranslationUtil consults them.
	 */
	public abstract List<MessageTranslator> getDBTranslators();

	public abstract SimpleEntry<EntityReferenceData, ReportMetadata> findReportMetadataById(String reportMetaDataId);

	public abstract SimpleEntry<EntityReferenceData, ReportMetadata> findReportMetadataByCode(
			String reportMetaDataCode);

	public abstract boolean canDisplay(Object obj);

	public abstract String audit(Object entityType, Object id, Object versionNumber, Object actionType,
			Language language, OutputFormat outputFormat);

	public abstract EntityReferenceData findItemByCode(String code);

	public abstract Object getValueFromModuleConfig(String moduleId, String fieldId);

	public abstract boolean usingFrench();

	public abstract EntityReferenceData refByCode(String typeId, String code);

	public abstract EntityReferenceData refById(String typeId, String id);

	public abstract EntityReferenceData findByIdOrCode(String typeId, Object idOrCode);

	@SuppressWarnings("rawtypes")
	public abstract List runSQLQuery(String sql, Object... params);

	public abstract void registerClosable(Closeable closable);

	public abstract String toHijri(Date date);

	public abstract <T extends IBaseEntityDTO> T fetchReference(EntityReferenceData ref);
}
