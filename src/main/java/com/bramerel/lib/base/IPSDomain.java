package com.bramerel.lib.base;

import java.util.List;

/**
 * List<ViewHolder> 中的domain
 */
public interface IPSDomain<T> {
    /**
     * 为此配置的List<无状态VH>
     */
    List<T> getItems();
}
