/*
 * Contract for placing ads in a grid list: view types, span sizes, layout ids, positions and
 * slots, plus adapter creation.
 */
package ads.adapter;

import android.content.Context;

public interface AdFactory {

    int getItemViewType(int row);

    AdAdapter createAdAdapter(Context context);

    int getAdLayoutId(int itemType, int columns, int viewType);

    int getSpanSize(int columns, int row);

    int getViewTypeCount();

    int getAdPosition(int columns, int row, int itemType);

    int getAdSlot(int columns, int row, int itemType);
}
