/*
 * Translates message keys for the weight-scale client and loads the translation sources that
 * lookup uses. translate resolves every key in Arabic through TranslationUtil. loadTranslations
 * installs a NaMaLayersConnector only when none is set yet. Its working parts are database
 * translations fetched from the core service, item lookup and reference building; most other
 * methods return null or false. It then always adds the translations from two classpath property
 * files.
 */
package com.alrito.erp.weightscale.utils;

import com.alrito.common.IBaseEntityDTO;
import com.alrito.common.constants.DBTranslationResp;
import com.alrito.common.constants.Language;
import com.alrito.common.constants.OutputFormat;
import com.alrito.common.flatobjects.EntityReferenceData;
import com.alrito.common.layout.metadata.ReportMetadata;
import com.alrito.common.urlutils.ReportQuestions;
import com.alrito.common.utilities.ObjectChecker;
import com.alrito.common.utilities.SimpleEntry;
import com.alrito.common.utils.NaMaLayersConnector;
import com.alrito.common.utils.translation.AggregatedMessageTranslator;
import com.alrito.common.utils.translation.MessageTranslator;
import com.alrito.common.utils.translation.MessageTranslatorFromDB;
import com.alrito.common.utils.translation.MessageTranslatorFromFile;
import com.alrito.common.utils.translation.TranslationUtil;
import com.alrito.contracts.common.dtos.requests.ServiceRequest;
import com.alrito.contracts.common.dtos.results.ListResult;
import com.alrito.contracts.common.services.CoreWS;
import com.alrito.erp.guiserver.ItemFinder;
import com.alrito.erp.guiserver.ServiceUtility;

import java.io.Closeable;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class WeightScaleTranslator {

    /**
     * Whatever language the caller works in, the key is resolved with Language.Arabic; the
     * arguments are passed on unchanged to TranslationUtil.
     */
    public static String translate(String key, Object... arguments){
        return TranslationUtil.translate(Language.Arabic, key, arguments);
    }

    public static void loadTranslations() {
        // An existing connector is kept, so a second call does not replace it, although the file
        // translators below are added again on each call.
        if (NaMaLayersConnector.getInstance() == null){
            NaMaLayersConnector.setInstance(new NaMaLayersConnector() {
                @Override
                public Long nextMessageSequence() {
                    return null;
                }

                @Override
                public boolean isModuleLoaded(String module) {
                    return false;
                }

                @Override
                public BigDecimal getVacationRemainderBalance(Object empCodeOrId, Object vacationTypeIdOrCode, Object atDate) {
                    return null;
                }

                @Override
                public BigDecimal getVacation1RemainderBalance(Object empCodeOrId) {
                    return null;
                }

                @Override
                public BigDecimal getVacation2RemainderBalance(Object empCodeOrId) {
                    return null;
                }

                @Override
                public BigDecimal getVacation3RemainderBalance(Object empCodeOrId) {
                    return null;
                }

                @Override
                public InputStream getFile(Object fileId) throws Exception {
                    return null;
                }

                @Override
                public List<MessageTranslator> getDBTranslators() {

                    // One request to the core service fetches all database translations; a null or
                    // empty list yields an empty translator list.
                    ArrayList<MessageTranslator> translators = new ArrayList<>();
                    CoreWS coreWS = ServiceUtility.getServiceClient(CoreWS.class);
                    ListResult<DBTranslationResp> dbTranslations = coreWS.getDBTranslations(new ServiceRequest());
                    if (ObjectChecker.isNotEmptyOrNull(dbTranslations.getList())){
                        for (DBTranslationResp dbTranslation : dbTranslations.getList()) {
                                // Each database order is raised by 100, so a row with order 5
                                // becomes 105. This keeps database translators above the order 0
                                // given to the classpath files below.
                                translators.add(new MessageTranslatorFromDB(dbTranslation.getArabic(),
                                        dbTranslation.getEnglish(), dbTranslation.getReplacements(),
                                        dbTranslation.getOrder() + 100));
                        }
                    }
                    return translators;
                }

                @Override
                public SimpleEntry<EntityReferenceData, ReportMetadata> findReportMetadataById(String reportMetaDataId) {
                    return null;
                }

                @Override
                public SimpleEntry<EntityReferenceData, ReportMetadata> findReportMetadataByCode(String reportMetaDataCode) {
                    return null;
                }

                @Override
                public boolean canDisplay(Object obj) {
                    return false;
                }

                @Override
                public String audit(Object entityType, Object id, Object versionNumber,
                                    Object actionType, Language language, OutputFormat outputFormat) {
                    return null;
                }

                @Override
                public EntityReferenceData findItemByCode(String code) {
                    return ItemFinder.findItemByCode(code);
                }

                @Override
                public Object getValueFromModuleConfig(String moduleId, String fieldId) {
                    return null;
                }

                @Override
                public boolean usingFrench() {
                    return false;
                }

                @Override
                public EntityReferenceData refByCode(String typeId, String code) {
                    return EntityReferenceData.code(typeId, code);
                }

                @Override
                public EntityReferenceData refById(String typeId, String id) {
                    return EntityReferenceData.id(typeId, id);
                }

                @Override
                public EntityReferenceData findByIdOrCode(String typeId, Object idOrCode) {
                    // The value is first passed through ReportQuestions.preProcessValue and turned
                    // into a string or null. It is always treated as a code, never as an id.
                    return EntityReferenceData.code(typeId,
                            ObjectChecker.toStringOrNull(ReportQuestions.preProcessValue(idOrCode)));
                }

                @Override
                public List runSQLQuery(String sql, Object... params) {
                    return null;
                }

                @Override
                public void registerClosable(Closeable closable) {

                }

                @Override
                public String toHijri(Date date) {
                    return null;
                }

                @Override
                public <T extends IBaseEntityDTO> T fetchReference(EntityReferenceData ref) {
                    return null;
				}
            });
        }
        // This runs whether or not a connector was just installed. The Arabic and English property
        // files are read from the classpath and added together as one translator with order 0.
        AggregatedMessageTranslator.addTranslators(Arrays.asList(
                MessageTranslatorFromFile.fromClassPathFiles("weight_scale-ar.properties",
                        "weight_scale-en.properties",0)
        ));
    }
}
