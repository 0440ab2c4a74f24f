/*
 * Callbacks for file-list clicks by position and for selecting a node.
 */
package com.pridadex.dashcam.Interface;

import com.pridadex.dashcam.Activity.FileExActivity;

public interface IFileClick {
    void callback(int pos);

    void onSelect(FileExActivity.ItemNode item);
}
