/*
 * Holds one blog category's id and title through plain accessors that do no checks.
 */
package cn.telvario.mobile.domain;

/**
 * A category of the blog, as listed by metaWeblog.getCategories.
 */
public class CategoryModel {
	private Integer id;
	private String title;

	public Integer getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
