/*
 * Holds one post as read-only fields: userId and id are boxed Integers that read null when absent,
 * and title and body are plain strings.
 */
package com.garlevio.darmoresidence.model;

/**
 * One post of the posts list.
 */
public class testPostsResponse {

    private Integer userId;
    private Integer id;
    private String title;
    private String body;

    public testPostsResponse() {
    }

    public Integer getUserId() {
        return userId;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
