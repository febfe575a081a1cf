/*
 * Turns a list of ApplicantDetailsModel records into RecyclerView rows. onCreateViewHolder
 * inflates single_call_history, and MyHolder looks up its five TextViews once. onBindViewHolder
 * then copies one record's fields into them by position. The adapter keeps the caller's list
 * itself, so the row count and contents follow that list.
 */
package in.qualevel.telecaller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.qualevel.telecaller.R;
import in.qualevel.telecaller.modal.ApplicantDetailsModel;

import java.util.List;

/**
 * Lists one caller's earlier calls: when each was made, the response, the follow-up it set, the
 * branch visit and the remark.
 */
public class FollowDetailsCallListAdapter extends RecyclerView.Adapter<FollowDetailsCallListAdapter.MyHolder> {
    private Context context;
    /**
     * The caller's own list is stored here, not a copy, and getItemCount and onBindViewHolder read
     * it directly each time.
     */
    private List<ApplicantDetailsModel> arrayList;

    public FollowDetailsCallListAdapter(Context context, List<ApplicantDetailsModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_call_history, null);
        return new MyHolder(layout);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        ApplicantDetailsModel call = this.arrayList.get(position);
        holder.call_time.setText(call.getLastCallTime());
        // A call records either an interested or a not-interested response.
        holder.response.setText(call.getInterestedTypeName().isEmpty() ? call.getNotInterestedTypeName() : call.getInterestedTypeName());
        // Date and time are joined with one space, so a call with neither value set still shows a
        // single blank.
        holder.follow_up.setText(call.getFollowUpDate() + " " + call.getFollowUpTime());
        holder.branch_visit.setText(call.getBranchVisitName());
        holder.remark.setText(call.getRemark());
    }

    @Override
    public int getItemCount() {
        return this.arrayList.size();
    }

    public static class MyHolder extends RecyclerView.ViewHolder {
        TextView branch_visit;
        TextView call_time;
        TextView follow_up;
        TextView remark;
        TextView response;

        /**
         * The view ids are resolved once per holder here, so each later rebind only sets text.
         */
        public MyHolder(View itemView) {
            super(itemView);
            this.call_time = (TextView) itemView.findViewById(R.id.call_time);
            this.response = (TextView) itemView.findViewById(R.id.response);
            this.follow_up = (TextView) itemView.findViewById(R.id.follow_up);
            this.branch_visit = (TextView) itemView.findViewById(R.id.branch_visit);
            this.remark = (TextView) itemView.findViewById(R.id.remark);
        }
    }
}
