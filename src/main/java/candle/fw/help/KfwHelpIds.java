package candle.fw.help;

import candle.fw.FW_Globals;

public interface KfwHelpIds {
	/**
	 * This is the only field not set from a literal here; it copies FW_Globals.IBMCopyright, so
	 * its value and whether callers inline it depend on that field.
	 */
	String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * Interface fields are implicitly public static final, and a literal value is a compile-time
	 * constant copied into each calling class, so changing a value here means rebuilding every
	 * class that uses it.
	 */
	String INDEX = "kfw.menu.index";

	String CONTENTS = "kfw.menu.contents";

	String WELCOME = "kfw.menu.welcome";

	String PROBLEM_DETERMINATION = "kfw.menu.problemdetermination";

	String PRODUCT_INFO = "kfw.menu.productinfo";

	String TOUR = "kfw.menu.tour";

	String FAQ = "kfw.menu.faq";

	String CNP_USERS = "kfw.menu.cnpusers";

	String DM_USERS = "kfw.menu.dmusers";

	String SUPPORT = "kfw.menu.support";

	String IBM_INFO_CENTER = "kfw.menu.infocenter";

	String CONTACTING_IBM_SW_SUPPORT = "kfw.menu.contactingsupport";

	String TROUBLESHOOTING = "kfw.menu.troubleshooting";
	
	String ITM_WIKI = "kfw.menu.itm_wiki";
	
	String BP_OPAL = "kfw.menu.best_practices_opal";
	
	String OBTAINING_FIXES = "kfw.menu.obtaining_fixes";
	
	
	/**
	 * Workspace, link-target and view keys each have their own group segment instead of sitting
	 * under kfw.dialog.
	 */
	String WORKSPACE_TUTORIAL = "kfw.workspace.tutorial";

	String WORKSPACE_NOT_DEFINED = "kfw.workspace.notdefined";

	String LINK_TARGET_BREAK_HELPER = "kfw.linktarget.breakhelper";

	String VIEW_LOAD_ERROR = "kfw.view.load.error";

	String VIEW_NOT_DEFINED = "kfw.view.notdefined";

	String DIALOG_ACKNOWLEDGE = "kfw.dialog.acknowledge";

	String DIALOG_EVENTNOTES = "kfw.dialog.eventnotes";

	/**
	 * The value need not match the name: DIALOG_CLOSE resolves to kfw.dialog.closewithnotes, so
	 * search by value when tracing where a key ends up.
	 */
	String DIALOG_CLOSE = "kfw.dialog.closewithnotes";

	String DIALOG_CORREALTEDSIT_SELECTION = "kfw.dialog.correlatedsituationselection";

	String DIALOG_MANANGE_SYSTEM_LIST = "kfw.dialog.managedsystemlist";

	String DIALOG_LINK_WIZARD = "kfw.dialog.linkwizard";

	String DIALOG_PROPERTIES = "kfw.dialog.properties";

	String DIALOG_SUBRANGES = "kfw.dialog.subranges";

	String DIALOG_OVERLAY = "kfw.dialog.overlay";

	String DIALOG_GAUGERANGE = "kfw.dialog.gaugerange";

	String DIALOG_SELECT_ATTRIBUTES = "kfw.dialog.selectattributes";

	String DIALOG_SELECT_CONDITION = "kfw.dialog.selectcondition";

	String DIALOG_SELECT_QUERY = "kfw.dialog.selectquery";

	String DIALOG_CREATE_QUERY = "kfw.dialog.createquery";

	String DIALOG_ADVANCED_QUERY = "kfw.dialog.advancedquery";

	String DIALOG_SHOW_FORMULA = "kfw.dialog.showformula";

	String DIALOG_SITUATION_EDITOR = "kfw.dialog.situationeditor";

	String DIALOG_SITUATION_SHOW = "kfw.dialog.situationshow";

	String DIALOG_SITUATION_MSG_SITED_NOHELP = "kfw.dialog.situationmsgsitednohelp";

	String DIALOG_ADVANCED_SITUATION = "kfw.dialog.advancedsituation";

	String DIALOG_DISTRIBUTION_CHANGE = "kfw.dialog.distributionchange";

	String DIALOG_PROPS_ADVNACED = "kfw.dialog.props.advanced";

	String DIALOG_ATTRIBUTE_DEFAULT = "kfw.dialog.attributedefault";

	String DIALOG_PAGE_NOTFOUND = "kfw.dialog.pagenotfound";
	
	String DIALOG_SIT_ADVICE_NOTFOUND = "kfw.dialog.sitadvicenotfound";

	String DIALOG_ATTRIBUTE_COMMON = "kfw.dialog.attributecommon";

	String DIALOG_TERMINAL_VIEW = "kfw.dialog.terminalview";

	String DIALOG_TERMINAL_MANAGE_SCRIPTS = "kfw.dialog.terminalmanagescripts";

	/**
	 * The value ends in terminalscriptlanguage, not in anything spelled after the constant's name.
	 */
	String DIALOG_TERMINAL_EDIT_SCRIPT = "kfw.dialog.terminalscriptlanguage";

	String DIALOG_LOGON = "kfw.dialog.logon";

	String DIALOG_SELECT_TIME_SPAN = "kfw.dialog.seltimespan";

	/**
	 * Its value, kfw.dialog.settimespan, differs from DIALOG_SELECT_TIME_SPAN's
	 * kfw.dialog.seltimespan by one letter, so the two are separate keys.
	 */
	String DIALOG_SELECT_TIME_SPAN_WARN = "kfw.dialog.settimespan";

	String DIALOG_SELECT_TIME_COMPARISON = "kfw.dialog.seltimecomparison";

	String DIALOG_SELECT_TIME_COMPARISON_CRITERIA = "kfw.dialog.seltimecomparison_criteria";

	String DIALOG_RANGE = "kfw.dialog.range";

	String DIALOG_SUBSTRING = "kfw.dialog.substring";

	/**
	 * The save-as name maps to the workspace properties key.
	 */
	String DIALOG_SAVEAS_WORKSPACE = "kfw.dialog.workspaceproperties";

	String DIALOG_LINKANCHOR_PROPERTIES = "kfw.dialog.linkanchorproperties";

	String DIALOG_TAKEACTION_PROPERTIES = "kfw.dialog.takeaction";
	
	String DIALOG_EDITACTION = "kfw.dialog.editaction";

	String DIALOG_HISTORY_CONFIGURATION = "kfw.dialog.historyconfiguration";

	String DIALOG_HISTORY_CONFIGURATION_STATUS = "kfw.dialog.historyconfiguration_status";

	String DIALOG_HISTORY_CONFIGURATION_CONFIG = "kfw.dialog.historyconfiguration_config";
	
	/**
	 * Same value as DIALOG_HISTORY_CONFIGURATION, so the two compare equal and any map keyed by
	 * the string holds a single entry that serves both names.
	 */
	String DIALOG_HC2_CONFIGURATION = "kfw.dialog.historyconfiguration";
	
	String DIALOG_HC2_COLLECTIONCREATE = "kfw.dialog.histconfig_collectioncreate";

	String DIALOG_CREATE_USER = "kfw.dialog.createuser";

	String DIALOG_CREATE_USER_GROUP = "kfw.dialog.createusergroup";

	String DIALOG_ADMINISTER_USERS = "kfw.dialog.administerusers";

	
	String DIALOG_EDIT_NAVIGATOR_VIEWS = "kfw.dialog.editnavigatorviews";
	
	String DIALOG_NAVIGATOR_PROPERTIES = "kfw.dialog.navigatorviewproperties";
	
	String DIALOG_NAVIGATOR_PAGING = "kfw.dialog.navigatorpaging";
	
	String DIALOG_NAVIGATOR_ITEM_PROPERTIES = "kfw.dialog.navigatoritemproperties";
	
	/**
	 * The workflow editor pages share the kfw.dialog.workfloweditor stem, and each page appends
	 * its own suffix, for example action or xmltag.
	 */
	String DIALOG_WORKFLOW_EDITOR = "kfw.dialog.workfloweditor";
	String DIALOG_WORKFLOW_EDITOR_ACTION = "kfw.dialog.workfloweditoraction";
	String DIALOG_WORKFLOW_EDITOR_EMITTER = "kfw.dialog.workfloweditoremitter";
	String DIALOG_WORKFLOW_EDITOR_SELATTR = "kfw.dialog.workfloweditorselattr";
	String DIALOG_WORKFLOW_EDITOR_DISTRIB = "kfw.dialog.workfloweditordistrib";
	String DIALOG_WORKFLOW_EDITOR_WEBSERVICES = "kfw.dialog.workfloweditorwebservices";
	String DIALOG_WORKFLOW_EDITOR_XMLTAG = "kfw.dialog.workfloweditorxmltag";

	String DIALOG_CREATE_SIT = "kfw.dialog.createsit";

	String DIALOG_MSL_EDITOR = "kfw.dialog.msleditor";

	String DIALOG_SITSOUND_LOCAL = "kfw.dialog.sitsoundlocal";

	String DIALOG_SITSOUND_GLOBAL = "kfw.dialog.sitsoundglobal";

	String DIALOG_MANAGED_SIT_STATUS = "kfw.dialog.managedsitstatus";

	String DIALOG_MANAGED_POL_STATUS = "kfw.dialog.managedpolstatus";

	/**
	 * The only key under the kfw.export segment.
	 */
	String EXPORT_TO_DISK_HELP = "kfw.export.to.disk";
	
	/**
	 * The querydata group has one ALL key plus six keys, one for each of data, sort, filter,
	 * threshold, hide and orientation.
	 */
	String KFW_QUERYDATA_ALL = "kfw.querydata.all";
	
	String KFW_QUERYDATA_DATA = "kfw.querydata.data";

	String KFW_QUERYDATA_SORT = "kfw.querydata.sort";

	String KFW_QUERYDATA_FILTER = "kfw.querydata.filter";

	String KFW_QUERYDATA_THRESHOLD = "kfw.querydata.threshold";

	String KFW_QUERYDATA_HIDE = "kfw.querydata.hide";

	String KFW_QUERYDATA_ORIENTATION = "kfw.querydata.orientation";
		
	String DIALOG_LAUNCH = "kfw.dialog.launch";
	
	String DIALOG_LAUNCH_ADVANCED = "kfw.dialog.launchadvanced";

	String DIALOG_LAUNCH_ARGUMENTS = "kfw.dialog.launcharguments";

	String DIALOG_LAUNCH_EVALUATE = "kfw.dialog.launchevaluate";

	String DIALOG_LAUNCH_FILE = "kfw.dialog.launchfile";

	String DIALOG_LAUNCH_BROWSE = "kfw.dialog.launchbrowse";

	String DIALOG_LAUNCH_ATTRIBUTE = "kfw.dialog.launchattribute";
	
	String DIALOG_ESTABLISH_BASELINE = "kfw.dialog.establishbaseline";
	
	String DIALOG_MODEL_EXPRESSION = "kfw.dialog.modelexpression";
	
	String DIALOG_ADD_BASELINE = "kfw.dialog.addbaseline";

	String DIALOG_ADD_HISTORICAL_BASELINE = "kfw.dialog.addhistoricalbaseline";
	
	String DIALOG_ADD_STATISTICAL_BASELINE = "kfw.dialog.addstatisticalbaseline";
	
	
	String DIALOG_SIT_PICKER = "kfw.dialog.sitpicker";
	
	String DIALOG_AGENT_SELECTION = "kfw.dialog.agentselection";
	
	String DIALOG_MANAGED_SYSTEM_CONFIG = "kfw.dialog.managedsystemconfig";
	
	

	/**
	 * Despite the LINK in its name, this key sits under kfw.dialog, not under a link or slide
	 * segment.
	 */
	String LICENSING_LINK = "kfw.dialog.licensing";

	
	String DIALOG_LINK_NOLINKTARGET = "kfw.dialog.link.nolinktarget";
	String DIALOG_LINK_NOTARGET = "kfw.dialog.link.notarget";

	/**
	 * The link wizard's steps use the kfw.slide segment, while DIALOG_LINK_WIZARD itself is
	 * kfw.dialog.linkwizard; DIALOG_EXPRESSION_EDITOR in this group resolves to
	 * kfw.slide.linkcustomize.
	 */
	String DIALOG_LINK_WELCOME = "kfw.slide.linkwelcome";
	String DIALOG_LINK_NAME = "kfw.slide.linkname";
	String DIALOG_LINK_LINKS = "kfw.slide.linklinks";
	String DIALOG_LINK_TYPE = "kfw.slide.linktype";
	String DIALOG_LINK_TARGET = "kfw.slide.linktarget";
	String DIALOG_LINK_FILTERS = "kfw.slide.linktargetfilters";
	String DIALOG_LINK_PARAMETERS = "kfw.slide.linkparameters";
	String DIALOG_LINK_SUMMARY = "kfw.slide.linksummary";
	String DIALOG_EXPRESSION_EDITOR = "kfw.slide.linkcustomize";

	String DIALOG_FIND_TEXT = "kfw.dialog.findtext";
	String DIALOG_FIND_TABLE = "kfw.dialog.findtable";
	String DIALOG_FIND_NAVIGATOR = "kfw.dialog.findnav";
	String DIALOG_FIND_NAVIGATOR_ADVANCED = "kfw.dialog.findnavadv";

	String DIALOG_EVENT_PROPERTIES = "kfw.dialog.eventproperties";

	String DIALOG_CONNECTOR_STATUS = "kfw.dialog.connectorstatus";

	String VIEW_EVENT_TOOLS = "kfw.view.eventtools";

	String DIALOG_OBJECT_GROUP_EDITOR = "kfw.dialog.objectgroupeditor";
	String DIALOG_OBJECT_GROUP_NEW = "kfw.dialog.objectgroupnew";
	String DIALOG_OBJECT_GROUP_ANOTHER = "kfw.dialog.objectgroupanother";
	String DIALOG_OBJECT_GROUP_OPTIONS = "kfw.dialog.objectgroupoptions";
	String DIALOG_OBJECT_GROUP_SHOWGROUPS = "kfw.dialog.objectgroupshowgroups";

	/**
	 * The value is kfw.dialog.eifsloteditor; DIALOG_EIF_MAP_EDITOR's value adds "map" to the same
	 * stem, so the two keys differ.
	 */
	String DIALOG_EID_SLOT_EDITOR = "kfw.dialog.eifsloteditor";

	String DIALOG_EIF_MAP_EDITOR = "kfw.dialog.eifslotmapeditor";

	String DIALOG_MCS_EVENT_CLASS_SELECTION = "kfw.dialog.mcseventclassselection";
	
	/**
	 * The situation override keys share the kfw.dialog.situationoverride stem, with schedule,
	 * schedule editor and schedule options values built by lengthening it.
	 */
	String DIALOG_SITUATION_OVERRIDE_EDITOR = "kfw.dialog.situationoverrideeditor";

	String DIALOG_SITUATION_OVERRIDE_SCHEDULE = "kfw.dialog.situationoverrideschedule";

	String DIALOG_SITUATION_OVERRIDE_SCHEDULE_EDITOR = "kfw.dialog.situationoverridescheduleeditor";

	String DIALOG_SITUATION_OVERRIDE_SCHEDULE_OPTIONS = "kfw.dialog.situationoverridescheduleoptions";

	String DIALOG_ASSIGNMENT_ASSIGNED_PROPERTIES = "kfw.dialog.assignmentassignedproperties";

	/**
	 * Last key in the set; a new key can go anywhere in the interface, but its value must not
	 * equal an existing one unless both names are meant to share one entry.
	 */
	String DIALOG_NAVIGATOR_SHOW_NAVIGATOR_LIST = "kfw.dialog.navigatorshownavigatorlist";
}
