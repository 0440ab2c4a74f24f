// Stand-in for SmartRefreshLayout's SpinnerStyle: how a header/footer appears while pulled (slides in, or grows from the edge).
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate,
    Scale
}
