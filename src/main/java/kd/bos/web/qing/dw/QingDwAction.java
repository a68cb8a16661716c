/*
 * Turns browser entry requests into redirects to the data-warehouse front-end pages. Every public
 * handler follows the same order: the license check, then the permission check, which returns with
 * no redirect when it fails. It then builds a localized page title and a safety URL for one fixed
 * HTML file, appends the isDataCloud flag (read from a system property, default false) and the
 * request parameters that page needs, and ends in sendRedirect. Any exception on that path,
 * including one from either check, goes to handlerException. The class holds only constants, so
 * handlers share no mutable state, and isDataspacePreset is the one helper.
 */
package kd.bos.web.qing.dw;

import com.kingdee.bos.qing.common.framework.web.AbstractQingAction;
import com.kingdee.bos.qing.util.JsonUtil;
import com.kingdee.bos.qing.util.SystemPropertyUtil;

import java.nio.charset.Charset;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.web.qing.QingSharedAction;
import kd.bos.web.qing.i18n.Messages;
import kd.bos.web.qing.impl.QingMServiceDispatcher;

/**
 * Entry action for the app whose ID getAppID returns. The license and permission checks,
 * createSafetyURL and handlerException are not declared here and are called as inherited members.
 */
public class QingDwAction extends QingSharedAction {

    //插件的appId
    private static final String APP_ID = "qing_dw";

    private static final String QING_DW_WEBACTIONS = "qing-dw-webactions";

    //点击控件的clientId
    private static final String FROM_PAGE_CLIENT_ID = "fromPageClientId";
    /**
     * Name of the incoming request parameter that holds the caller's page client ID.
     * doDataspaceMainPageEntrance reads it and writes its value under FROM_PAGE_CLIENT_ID, so the
     * target page receives the opener's ID under a different name.
     */
    private static final String CURRENT_PAGE_CLIENT_ID = "currentPageClientId";

    //多语言用到的参数
    private static final String HOMEPAGE_ID = "homepage";
    /**
     * Keys for Messages.getMLS, each paired at its call site with a default title text, so a key
     * and its default belong together when either changes.
     */
    private static final String DATASPACE_MAIN_PAGE_ID = "dataspaceMainPage";
    private static final String STORAGE_MANAGE_ID = "storageManage";

    /**
     * The texts for this key, DATA_LAKE_INGESTION_ID and DATA_WAREHOUSE_ID are used as
     * String.format patterns with one %s for the dataspace or task name. A translation without %s
     * drops the name. One with an extra conversion makes format throw, and the request ends in
     * handlerException instead of a redirect.
     */
    private static final String DATA_SOURCE_MANAGE_ID = "datasourceManage";
    private static final String DATA_LAKE_INGESTION_ID = "dataLakeIngestion";
    private static final String DEPLOY_MANAGE_ID = "deployManage";
    private static final String DATA_WAREHOUSE_ID = "dataWarehouse";
    private static final String DATA_AUTH_ID = "dataAuth";

    private static final String DATASPACE_ROLE_MANAGE_ID = "dataspaceRoleManage";


    //前端页面html
    private static final String HOMEPAGE_HTML = "qing-dw-dataspace-manage.html";//工作空间manage首页
    private static final String DATASPACE_MAIN_PAGE_HTML = "qing-dw-dataspace-main-page.html";//工作空间主界面
    /**
     * Page files passed to createSafetyURL, one per handler; each handler redirects only to its
     * own file.
     */
    private static final String STORAGE_MANAGE_HTML = "qing-dw-storage-manage.html";
    private static final String BATCH_DATALAKE_DESIGNER_HTML = "qing-dw-batch-data-lake-designer.html";
    private static final String DATASPACE_SOURCE_MANAGE_HTML = "qing-dw-dataspace-source-manage.html";
    private static final String DATASPACE_DEPLOY_MANAGE_HTML = "qing-dw-dataspace-deploy-manage.html";
    private static final String DATASPACE_DEVELOPMENT_HTML = "qing-dw-development.html";
    private static final String DATA_WAREHOUSE_DESIGNER_HTML = "qing-dw-data-warehouse-designer.html";
    private static final String DATASPACE_DATA_AUTH_HTML = "qing-dw-dataspace-data-auth.html";
    private static final String DATASPACE_ROLE_MANAGE_HTML = "qing-dw-dataspace-role-manage.html";


    //入口初始带的参数
    private static final String DATASPACE_ID = "dataspaceId";
    /**
     * Parameter names used both to read the incoming request and to write the redirect URL, so the
     * target page sees the same names the caller sent.
     */
    private static final String DATASPACE_NAME = "dataspaceName";

    private static final String DATA_AUTH_SYSTEM_TYPE = "dataAuthSystemType";
    private static final String TASK_ID = "taskId";
    private static final String TASK_NAME = "taskName";
    /**
     * Only doDataspaceMainPageEntrance reads and forwards this parameter.
     */
    private static final String COLLABORATOR_ROLE = "collaboratorRole";
    /**
     * Read and forwarded unchanged by the two designer handlers only.
     */
    private static final String FROM_DEPLOY_ID = "fromDeployId";
    /**
     * Never read from the request; its value always comes from isDataspacePreset and is either
     * "true" or "false".
     */
    private static final String IS_PRESET = "isPreset";

    //所有入口都带的参数
    public static final String DataCloudEnv = "isDataCloud";//是否是数据云环境


    /**
     * Supplies the app ID to the parent action; it matches the app name that isDataspacePreset
     * passes to the dispatcher.
     */
    @Override
    protected String getAppID() {
        return APP_ID;
    }



    /**
     * Opens the dataspace manage home page. Unlike the other handlers, it forwards no request
     * parameters, only the isDataCloud flag.
     */
    public void doDataspaceManageEntrance(HttpServletRequest request, HttpServletResponse response) {
        try {
            //校验qing云许可证
            checkQingDwLicense();
            //鉴权
            boolean hasPermission = checkQingDwPermission(request, response);
            // On false the handler returns without redirecting. checkQingDwPermission is given the
            // response, so answering the client in that case is left to that call.
            if (!hasPermission) {
                return;
            }
            String title = Messages.getMLS(HOMEPAGE_ID, "数据云首页", Messages.ProjectName.QING_DW_WEBACTIONS);
            // createSafetyURL fixes the title and page file first; parameters are appended
            // afterwards, and sendRedirect comes last so that every appended parameter is part of
            // the redirect.
            AbstractQingAction.ISafetyURL safetyURL = createSafetyURL(request, title, HOMEPAGE_HTML);
            
            // 准备额外参数
            boolean isDataCloudEnv = SystemPropertyUtil.getBoolean("qing.datatcloud", false);
            //加入额外参数
            safetyURL.appendParamToUrl(DataCloudEnv, String.valueOf(isDataCloudEnv));


            // 跳转
            safetyURL.sendRedirect(response);
        } catch (Exception e) {
            // Catches exceptions from the checks, the message lookup, the service call and the
            // redirect alike, so no exception leaves the handler; handlerException decides what
            // the client sees.
            handlerException(request, response, e);
        }
    }

    /**
     * 工作空间主界面
     */
    public void doDataspaceMainPageEntrance(HttpServletRequest request, HttpServletResponse response) {
        try {
            //校验qing云许可证
            checkQingDwLicense();
            //鉴权
            boolean hasPermission = checkQingDwPermission(request, response);
            if (!hasPermission) {
                return;
            }

            // getParameter returns null when the caller sent no dataspaceId. That null still goes
            // to isDataspacePreset and is appended as is.
            String dsId = request.getParameter(DATASPACE_ID);

            // The preset flag is asked of the service rather than taken from the request, so a
            // caller cannot set isPreset by adding it to the entry URL.
            String isPreset = isDataspacePreset(dsId);

            // 准备标题
            String dsName = request.getParameter(DATASPACE_NAME);
            String collaboratorRole = request.getParameter(COLLABORATOR_ROLE);

            // The title is a fixed text here; dsName is forwarded as a parameter but is not put
            // into the title.
            String title = Messages.getMLS(DATASPACE_MAIN_PAGE_ID, "工作空间主界面", Messages.ProjectName.QING_DW_WEBACTIONS);
            AbstractQingAction.ISafetyURL safetyURL = createSafetyURL(request, title, DATASPACE_MAIN_PAGE_HTML);

            // 准备额外参数
            boolean isDataCloudEnv = SystemPropertyUtil.getBoolean("qing.datatcloud", false);
            //加入额外参数
            safetyURL.appendParamToUrl(DataCloudEnv, String.valueOf(isDataCloudEnv));
            safetyURL.appendParamToUrl(DATASPACE_ID, dsId);
            safetyURL.appendParamToUrl(DATASPACE_NAME, dsName);
            safetyURL.appendParamToUrl(COLLABORATOR_ROLE, collaboratorRole);
            // Re-keys the caller's value: a request with currentPageClientId=abc yields
            // fromPageClientId=abc on the redirect URL.
            safetyURL.appendParamToUrl(FROM_PAGE_CLIENT_ID, request.getParameter(CURRENT_PAGE_CLIENT_ID));
            //是否是预置工作空间
            safetyURL.appendParamToUrl(IS_PRESET, isPreset);

            // 跳转
            safetyURL.sendRedirect(response);
        } catch (Exception e) {
            handlerException(request, response, e);
        }
    }

    /**
     * 存储管理
     */
    public void doStorageManageEntrance(HttpServletRequest request, HttpServletResponse response) {
        try {
            //校验qing云许可证
            checkQingDwLicense();
            //鉴权
            boolean hasPermission = checkQingDwPermission(request, response);
            if (!hasPermission) {
                return;
            }

            // Storage manage needs only the dataspace ID, so no name, role or preset lookup is
            // done here.
            String dsId = request.getParameter(DATASPACE_ID);

            String title = Messages.getMLS(STORAGE_MANAGE_ID, "存储管理", Messages.ProjectName.QING_DW_WEBACTIONS);
            AbstractQingAction.ISafetyURL safetyURL = createSafetyURL(request, title, STORAGE_MANAGE_HTML);

            // 准备额外参数
            boolean isDataCloudEnv = SystemPropertyUtil.getBoolean("qing.datatcloud", false);
            //加入额外参数
            safetyURL.appendParamToUrl(DataCloudEnv, String.valueOf(isDataCloudEnv));
            safetyURL.appendParamToUrl(DATASPACE_ID, dsId);

            // 跳转
            safetyURL.sendRedirect(response);
        } catch (Exception e) {
            handlerException(request, response, e);
        }
    }


    // ******************** 部署管理的入口 ********************//
    /**
     * 数据源管理
     */
    public void doDataspaceSourceManageEntrance(HttpServletRequest request, HttpServletResponse response) {
        try {
            // 校验qing云许可证
            checkQingDwLicense();
            // 鉴权
            boolean hasPermission = checkQingDwPermission(request, response);
            if (!hasPermission) {
                return;
            }

            String dsId = request.getParameter(DATASPACE_ID);
            String dsName = request.getParameter(DATASPACE_NAME);

            // Runs before the title and URL are built. If the service call throws, no redirect is
            // sent and the exception goes to handlerException.
            String isPreset = isDataspacePreset(dsId);

            // 准备标题
            String title = String.format(Messages.getMLS(DATA_SOURCE_MANAGE_ID, "数据源管理-%s"
                    , Messages.ProjectName.QING_DW_WEBACTIONS), dsName);

            // Example: with dsName "Sales" and the default pattern, the title is 数据源管理-Sales. If
            // dsName is missing, String.format writes the text null after the dash.
            AbstractQingAction.ISafetyURL safetyURL = createSafetyURL(request, title, DATASPACE_SOURCE_MANAGE_HTML);

            // 准备额外参数
            boolean isDataCloudEnv = SystemPropertyUtil.getBoolean("qing.datatcloud", false);
            //加入额外参数
            safetyURL.appendParamToUrl(DataCloudEnv, String.valueOf(isDataCloudEnv));
            safetyURL.appendParamToUrl(DATASPACE_ID, dsId);
            safetyURL.appendParamToUrl(DATASPACE_NAME, dsName);
            //是否是预置工作空间
            safetyURL.appendParamToUrl(IS_PRESET, isPreset);
            

            // 跳转
            safetyURL.sendRedirect(response);
        } catch (Exception e) {
            handlerException(request, response, e);
        }
    }

    /**
     * 批式数据入湖设计器
     */
    public void doBatchDataLakeDesignerEntrance(HttpServletRequest request, HttpServletResponse response){
        try {
            // 校验qing云许可证
            checkQingDwLicense();
            // 鉴权
            boolean hasPermission = checkQingDwPermission(request, response);
            if (!hasPermission) {
                return;
            }

            String dsId = request.getParameter(DATASPACE_ID);
            String dsName = request.getParameter(DATASPACE_NAME);
            String taskId = request.getParameter(TASK_ID);
            String taskName = request.getParameter(TASK_NAME);
            // Forwarded unchanged; a null here means the designer was not opened with a
            // fromDeployId parameter.
            String deployId = request.getParameter(FROM_DEPLOY_ID);
            // 准备标题
            String title = String.format(Messages.getMLS(DATA_LAKE_INGESTION_ID, "数据同步-%s"
                    , Messages.ProjectName.QING_DW_WEBACTIONS), taskName);

            // The title above uses taskName, not dsName, so a missing taskName shows as null in
            // the title even when a dataspace name is present.
            String isPreset = isDataspacePreset(dsId);

            AbstractQingAction.ISafetyURL safetyURL = createSafetyURL(request, title, BATCH_DATALAKE_DESIGNER_HTML);

            // 准备额外参数
            boolean isDataCloudEnv = SystemPropertyUtil.getBoolean("qing.datatcloud", false);
            //加入额外参数
            safetyURL.appendParamToUrl(DataCloudEnv, String.valueOf(isDataCloudEnv));
            safetyURL.appendParamToUrl(DATASPACE_ID, dsId);
            safetyURL.appendParamToUrl(DATASPACE_NAME, dsName);
            safetyURL.appendParamToUrl(TASK_ID, taskId);
            safetyURL.appendParamToUrl(TASK_NAME, taskName);
            safetyURL.appendParamToUrl(FROM_DEPLOY_ID, deployId);
            safetyURL.appendParamToUrl(IS_PRESET, isPreset);

            // 跳转
            safetyURL.sendRedirect(response);
        } catch (Exception e) {
            handlerException(request, response, e);
        }
    }

    /**
     * 部署管理
     */
    public void doDataspaceDeployManageEntrance(HttpServletRequest request, HttpServletResponse response) {
        try {
            // 校验qing云许可证
            checkQingDwLicense();
            // 鉴权
            boolean hasPermission = checkQingDwPermission(request, response);
            if (!hasPermission) {
                return;
            }

            // Deploy manage asks for no preset flag and uses a plain title without the dataspace
            // name, even though dsName is read and forwarded.
            String dsId = request.getParameter(DATASPACE_ID);
            String dsName = request.getParameter(DATASPACE_NAME);
            // 准备标题
            String title = Messages.getMLS(DEPLOY_MANAGE_ID, "部署管理"
                    , Messages.ProjectName.QING_DW_WEBACTIONS);

            AbstractQingAction.ISafetyURL safetyURL = createSafetyURL(request, title, DATASPACE_DEPLOY_MANAGE_HTML);

            // 准备额外参数
            boolean isDataCloudEnv = SystemPropertyUtil.getBoolean("qing.datatcloud", false);
            //加入额外参数
            safetyURL.appendParamToUrl(DataCloudEnv, String.valueOf(isDataCloudEnv));
            safetyURL.appendParamToUrl(DATASPACE_ID, dsId);
            safetyURL.appendParamToUrl(DATASPACE_NAME, dsName);

            // 跳转
            safetyURL.sendRedirect(response);
        } catch (Exception e) {
            handlerException(request, response, e);
        }
    }

    /**
     * 批式数据加工入口
     */
    public void doDataWarehouseDesignerEntrance(HttpServletRequest request, HttpServletResponse response){
        try {
            // 校验qing云许可证
            checkQingDwLicense();
            // 鉴权
            boolean hasPermission = checkQingDwPermission(request, response);
            if (!hasPermission) {
                return;
            }

            String dsId = request.getParameter(DATASPACE_ID);
            String dsName = request.getParameter(DATASPACE_NAME);
            String taskId = request.getParameter(TASK_ID);
            String taskName = request.getParameter(TASK_NAME);
            String deployId = request.getParameter(FROM_DEPLOY_ID);
            // 准备标题
            String title = String.format(Messages.getMLS(DATA_WAREHOUSE_ID, "批式数据加工-%s"
                    , Messages.ProjectName.QING_DW_WEBACTIONS), taskName);

            // Mirrors doBatchDataLakeDesignerEntrance except for the title key and the page file;
            // changes to the forwarded parameters usually belong in both.
            String isPreset = isDataspacePreset(dsId);

            AbstractQingAction.ISafetyURL safetyURL = createSafetyURL(request, title, DATA_WAREHOUSE_DESIGNER_HTML);

            // 准备额外参数
            boolean isDataCloudEnv = SystemPropertyUtil.getBoolean("qing.datatcloud", false);
            //加入额外参数
            safetyURL.appendParamToUrl(DataCloudEnv, String.valueOf(isDataCloudEnv));
            safetyURL.appendParamToUrl(DATASPACE_ID, dsId);
            safetyURL.appendParamToUrl(DATASPACE_NAME, dsName);
            safetyURL.appendParamToUrl(TASK_ID, taskId);
            safetyURL.appendParamToUrl(TASK_NAME, taskName);
            safetyURL.appendParamToUrl(FROM_DEPLOY_ID, deployId);
            safetyURL.appendParamToUrl(IS_PRESET, isPreset);

            // 跳转
            safetyURL.sendRedirect(response);
        } catch (Exception e) {
            handlerException(request, response, e);
        }
    }

    // ******************** 数据权限及角色管理入口 ********************//



    /**
     * 数据权限
     */
    public void doDataspaceDataAuthEntrance(HttpServletRequest request, HttpServletResponse response) {
        try {
            // 校验qing云许可证
            checkQingDwLicense();
            // 鉴权
            boolean hasPermission = checkQingDwPermission(request, response);
            if (!hasPermission) {
                return;
            }

            // 准备标题
            String dsId = request.getParameter(DATASPACE_ID);
            String dsName = request.getParameter(DATASPACE_NAME);
            // Forwarded unchanged, so the data-auth page receives whatever system type the caller
            // sent, or none.
            String dataAuthSystemType = request.getParameter(DATA_AUTH_SYSTEM_TYPE);

            String title = Messages.getMLS(DATA_AUTH_ID, "数据权限", Messages.ProjectName.QING_DW_WEBACTIONS);
            AbstractQingAction.ISafetyURL safetyURL = createSafetyURL(request, title, DATASPACE_DATA_AUTH_HTML);

            // 准备额外参数
            boolean isDataCloudEnv = SystemPropertyUtil.getBoolean("qing.datatcloud", false);
            //加入额外参数
            safetyURL.appendParamToUrl(DataCloudEnv, String.valueOf(isDataCloudEnv));
            safetyURL.appendParamToUrl(DATASPACE_ID, dsId);
            safetyURL.appendParamToUrl(DATASPACE_NAME, dsName);
            safetyURL.appendParamToUrl(DATA_AUTH_SYSTEM_TYPE, dataAuthSystemType);

            // 跳转
            safetyURL.sendRedirect(response);
        } catch (Exception e) {
            handlerException(request, response, e);
        }
    }

    
    /**
     * 角色管理
     */
    public void doDataspaceRoleManageEntrance(HttpServletRequest request, HttpServletResponse response) {
        try {
            // 校验qing云许可证
            checkQingDwLicense();

            // 鉴权
            boolean hasPermission = checkQingDwPermission(request, response);
            if (!hasPermission) {
                return;
            }

            // 准备标题
            String dsId = request.getParameter(DATASPACE_ID);
            String dsName = request.getParameter(DATASPACE_NAME);
            // Same parameters as doDataspaceDataAuthEntrance; only the title key and page file
            // differ.
            String dataAuthSystemType = request.getParameter(DATA_AUTH_SYSTEM_TYPE);

            String title = Messages.getMLS(DATASPACE_ROLE_MANAGE_ID, "角色管理", Messages.ProjectName.QING_DW_WEBACTIONS);
            AbstractQingAction.ISafetyURL safetyURL = createSafetyURL(request, title, DATASPACE_ROLE_MANAGE_HTML);

            // 准备额外参数
            boolean isDataCloudEnv = SystemPropertyUtil.getBoolean("qing.datatcloud", false);
            //加入额外参数
            safetyURL.appendParamToUrl(DataCloudEnv, String.valueOf(isDataCloudEnv));
            safetyURL.appendParamToUrl(DATASPACE_ID, dsId);
            safetyURL.appendParamToUrl(DATASPACE_NAME, dsName);
            safetyURL.appendParamToUrl(DATA_AUTH_SYSTEM_TYPE, dataAuthSystemType);

            // 跳转
            safetyURL.sendRedirect(response);
        } catch (Exception e) {
            handlerException(request, response, e);
        }
    }

    /**
     * 查询当前工作空间是否是预置工作空间
     */
    private String isDataspacePreset(String dataspaceId) {
        //调用轻云部分的接口
        byte[] result = (byte[]) QingMServiceDispatcher.dispatch(APP_ID, "QingDwService", "isDataspacePreset",
                new Object[] { dataspaceId });
        // The cast assumes dispatch returns a byte array. Any other type throws
        // ClassCastException, and a null reply makes the String constructor throw; either way the
        // calling handler's handlerException takes over.
        String res = new String(result, Charset.forName("utf-8"));
        Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.decodeFromString(res, Map.class);
        // A null map or any errorCode entry is read as "not preset", so a service-side error shows
        // the dataspace as ordinary instead of failing the page.
        if (resultMap == null || resultMap.containsKey("errorCode")) {
            return "false";
        }
        Object data = resultMap.get("data");
        // Accepts data as a Boolean or the string "true"; any other value, or no data key, gives
        // "false". For example, {"data":true} gives "true" and {"data":"yes"} gives "false".
        if (Boolean.TRUE.equals(data) || "true".equals(data)) {
            return "true";
        } else {
            return "false";
        }
    }

}
