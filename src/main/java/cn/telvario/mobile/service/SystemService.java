/*
 * The operations the topic screens use: local topic storage and counting, plus remote calls for
 * login, the blog name and categories.
 */
package cn.telvario.mobile.service;

import cn.telvario.mobile.domain.CategoryModel;
import cn.telvario.mobile.domain.TopicModel;

import java.util.List;

public interface SystemService {

	public void resetRpcUrl( String url );

	public List<TopicModel> findTopics();

	public List<CategoryModel> getCategories();

	public TopicModel getTopic(Integer id);

	public boolean doUserLogin( String username, String password );

	public void insertTopic(TopicModel model);

	public void updateTopic(TopicModel model);

	public void deleteTopic(TopicModel model);

	String getBlogName();

	public Integer getTopicsCnt();
}
