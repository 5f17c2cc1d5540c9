package jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.fenrovex.bsd.ad.sdk.extension.bluetooth.LeScanResult;

/**
 * Lists the printers a BLE scan found, one row with the name (or the address) each; a tap gives
 * the row's position to the listener.
 */
public final class PrinterListAdapter extends RecyclerView.Adapter<PrinterListAdapter.RowHolder> {

    public interface OnPrinterClickListener {
        void onPrinterClick(int position);
    }

    static final class RowHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        RowHolder(View view) {
            super(view);
            nameView = view.findViewById(android.R.id.text1);
        }
    }

    private final List<LeScanResult> printers;
    private final OnPrinterClickListener listener;

    public PrinterListAdapter(List<LeScanResult> printers, OnPrinterClickListener listener) {
        this.printers = printers;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RowHolder holder, int position) {
        LeScanResult printer = printers.get(position);
        holder.nameView.setText(printer.name != null ? printer.name : printer.address);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPrinterClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return printers.size();
    }
}
