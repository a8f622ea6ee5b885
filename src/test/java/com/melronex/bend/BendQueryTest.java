package com.melronex.bend;

import static org.junit.Assert.assertEquals;

import com.melronex.bend.utils.BendHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BendQueryTest {

    @Test
    public void queryStringCarriesConditionsSortLimitAndSkip() {
        BendQuery query = new BendQuery("age", BendQuery.BendOperation.GreaterThan, 18)
                .addSorting(new BendSorting("age", BendSorting.BendSortingDirection.Desc));
        query.limit = 10;
        query.skip = 20;
        assertEquals("query=" + BendHttpUtils.urlEncodeUTF8("{\"age\":{\"$gt\":18}}")
                        + "&sort=" + BendHttpUtils.urlEncodeUTF8("{\"age\":-1}") + "&limit=10&skip=20",
                query.toQueryString());
    }

    @Test
    public void orJoinsBothConditionsAndDropsZeroLimit() {
        BendQuery query = new BendQuery("a", BendQuery.BendOperation.Equals, "x")
                .or(new BendQuery("b", BendQuery.BendOperation.In, new String[]{"y"}));
        assertEquals("query=" + BendHttpUtils.urlEncodeUTF8("{\"$or\":[{\"a\":\"x\"},{\"b\":{\"$in\":[\"y\"]}}]}"),
                query.toQueryString());
    }
}
