package com.belravan.unnayan.model.ExploreNew;

/**
 * Reply of the new explore call; callers read nothing from it yet.
 */
public class ExploreNew {
}
