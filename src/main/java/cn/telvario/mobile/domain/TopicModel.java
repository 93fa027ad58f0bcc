/*
 * Defines the topics table, meaning its name, column names and create and drop SQL, and holds one
 * row as a bean. The column names also serve as keys in the list's row maps and in intent extras.
 * Queries pass COLUMNS, so the cursor follows its order rather than the order in CREATE_TABLE.
 */
package cn.telvario.mobile.domain;

/**
 * Represents a row of the topics table.
 */
public class TopicModel {
	public static final String TABLE_NAME="topics";

	public static final String COLUME_ID="id";
	public static final String COLUME_CATEGORYID="cetegoryId";
	public static final String COLUME_CATEGORYNAME="cetegoryName";
	public static final String COLUME_TITLE="title";
	public static final String COLUME_CONTENT="content";
	public static final String COLUME_UPDATETIME="updateTime";
	public static final String COLUME_REMOTEID="remoteId";

	/**
	 * SystemServiceImpl.buildModel reads cursor indices 0 to 6 in this order; reordering these
	 * entries without changing that method moves values into the wrong fields.
	 */
	public static final String[] COLUMNS={
		COLUME_ID,
		COLUME_CATEGORYID,
		COLUME_TITLE,
		COLUME_CONTENT,
		COLUME_CATEGORYNAME,
		COLUME_UPDATETIME,
		COLUME_REMOTEID
	};

	/**
	 * Because id is an INTEGER PRIMARY KEY, an insert with a null id gets a new id assigned by
	 * SQLite.
	 */
	public static final String CREATE_TABLE="create table "+TABLE_NAME+" ("
		+COLUME_ID+" INTEGER PRIMARY KEY,"
		+COLUME_CATEGORYID+" INTEGER,"
		+COLUME_TITLE+" VARCHAR,"
		+COLUME_CONTENT+" VARCHAR,"
		+COLUME_CATEGORYNAME+" VARCHAR,"
		+COLUME_REMOTEID+" INTEGER,"
		+COLUME_UPDATETIME+" VARCHAR )";

	/**
	 * With if exists, the drop does not fail during an upgrade when the table is missing.
	 */
	public static final String DROP_TABLE="drop table if exists "+TABLE_NAME;

	private Integer cetegoryId;
	private String cetegoryName;
	private String content;
	private Integer id;
	/**
	 * remoteId holds the id the remote newPost returned; id is the local primary key.
	 */
	private Integer remoteId;
	private String title;
	private String updateTime;

	public Integer getCetegoryId() {
		return cetegoryId;
	}
	public String getCetegoryName() {
		return cetegoryName;
	}
	public String getContent() {
		return content;
	}
	public Integer getId() {
		return id;
	}
	public Integer getRemoteId() {
		return remoteId;
	}

	public String getTitle() {
		return title;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setCetegoryId(Integer cetegoryId) {
		this.cetegoryId = cetegoryId;
	}
	public void setCetegoryName(String cetegoryName) {
		this.cetegoryName = cetegoryName;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setId(Integer id) {
		this.id = id;
	}

	public void setRemoteId(Integer remoteId) {
		this.remoteId = remoteId;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
