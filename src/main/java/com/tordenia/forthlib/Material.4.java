package com.tordenia.forthlib;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.HardwareChannel.SLOT_STAUS_E;
import com.tordenia.forthlib.HardwareChannel.mapping;
import com.tordenia.forthlib.backEndService.MACHINE_ERROR_CODE;
import java.util.List;

/*
 * Sets, hides, disables and re-enables material slots and channels, and records each
 * change in the logs and in the status files.
 */
public class Material
{

	/**
	 * Static, so it is shared by every instance. This class only ever sets it to true.
	 */
	private static boolean material_disable_change_append = false;

	/**
	 * Passed as idx to keep a user disable separate from an error disable on the same slot, so
	 * clearing one leaves the other in place.
	 */
	public static int __INDEX_FOR_USER_DISABLE = 0;
	public static int __INDEX_FOR_ERROR_DISABLE = 1;
	private List<materialInfo> data;

	/**
	 * slot is used as a direct array index, so it must be in 0..hwCh.length-1. Unlike
	 * SetStatusMaterial, -1 is not accepted here.
	 */
	public void __set_status_material(materialInfo mat, int slot, int idx, boolean disable, String reason, int ErrorCode)
	{
		LogMachine.getInstance().AddLog("MAT-DIS2", "Mat id = " + mat.id + ", sl=" + slot + " idx=" + idx + " disable=" + disable + " reason=" + reason);
		LogMachine.getInstance().VendingLog("MAT-DIS2", "Mat-ID=" + mat.id + ", sl=" + slot + " idx=" + idx + " disable=" + disable + " reason=" + reason);

		if (disable)
		{
			if (mat.hwCh[slot] != null)
			{
				mat.hwCh[slot].set_slot_status(SLOT_STAUS_E.SLOT_DISABLE);
				mat.hwCh[slot].set_error_code(ErrorCode);
			}

			SetMaterialRecord(__get_filename_short(mat.id, slot, idx), reason);
			SetMaterialOverride(__get_filename_short(mat.id, slot, idx), SLOT_STAUS_E.SLOT_DISABLE.toString());

			__set_mat_error_code(mat, ErrorCode);

		}
		else
		{
			if (mat.hwCh[slot] != null)
			{
				// A channel in SLOT_DONE keeps that status on enable, although the override file
				// is still written as SLOT_CURRENT_FEED_OUT.
				if (mat.hwCh[slot].get_slot_status() != SLOT_STAUS_E.SLOT_DONE)
				{
					mat.hwCh[slot].set_slot_status(SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT);
				}
			}
			__set_mat_error_code(mat, 0);

			SetMaterialRecord(__get_filename_short(mat.id, slot, idx), reason);
			SetMaterialOverride(__get_filename_short(mat.id, slot, idx), SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT.toString());
		}

		// Re-evaluates material state after every change, in both branches.
		CheckMaterial();

	}

	public static int __get_mat_error_code(materialInfo mat)
	{
		// A missing file reads as 0. The normal-state code is folded into 0, so callers can treat
		// any value above 0 as a real error.
		int err = RemoteManagement.GetInteger(common.ReadFile("./status/disable_mat_" + mat.id + "_error_code"), 0);

		if (err == MACHINE_ERROR_CODE.MACHINE_NORMAL_E.GetNumberSend())
		{
			return 0;
		}

		return err;
	}

	public static void __set_mat_error_code(materialInfo mat, int err)
	{
		common.WriteFile("./status/disable_mat_" + mat.id + "_error_code", "" + err);
	}

	public void SetStatusMaterialHide(materialInfo mat, int slot, int idx, String reason)
	{
		LogMachine.getInstance().AddLog("MAT-DIS2", "Mat id = " + mat.id + ", sl=" + slot + " idx=" + idx + " HIDE " + " reason=" + reason);
		LogMachine.getInstance().VendingLog("MAT-DIS2", "Mat-ID=" + mat.id + ", sl=" + slot + " idx=" + idx + " HIDE " + " reason=" + reason);

		// null entries in hwCh are skipped, so a material with no channels only gets logged and
		// checked.
		if (slot == -1) // -1 applies to every slot
		{
			for (int s = 0; s < mat.hwCh.length; s++)
			{
				if (mat.hwCh[s] != null)
				{
					mat.hwCh[s].set_slot_status(SLOT_STAUS_E.SLOT_HIDE, idx);

					// Called once for every non-null slot that is hidden.
					ExportVarTimeout(2, "matid=" + mat.id + " hide");

					SetMaterialRecord(__get_filename_short(mat.id, s, idx), reason);
					SetMaterialOverride(__get_filename_short(mat.id, s, idx), SLOT_STAUS_E.SLOT_HIDE.toString());

				}
			}
		}
		else
		{
			if (mat.hwCh[slot] != null)
			{
				mat.hwCh[slot].set_slot_status(SLOT_STAUS_E.SLOT_HIDE, idx);

				ExportVarTimeout(2, "matid=" + mat.id + " hide");
				SetMaterialRecord(__get_filename_short(mat.id, slot, idx), reason);
				SetMaterialOverride(__get_filename_short(mat.id, slot, idx), SLOT_STAUS_E.SLOT_HIDE.toString());
			}

		}
		CheckMaterial();

	}

	public void SetStatusMaterial(materialInfo mat, int slot, int idx, boolean disable, String reason, int ErrorCode)
	{
		LogMachine.getInstance().AddLog("MAT-DIS2", "Mat id = " + mat.id + ", sl=" + slot + " idx=" + idx + " disable=" + disable + " reason=" + reason);
		LogMachine.getInstance().VendingLog("MAT-DIS2", "Mat-ID=" + mat.id + ", sl=" + slot + " idx=" + idx + " disable=" + disable + " reason=" + reason);

		if (disable)
		{
			if (slot == -1) // -1 applies to every slot
			{
				for (int s = 0; s < mat.hwCh.length; s++)
				{
					if (mat.hwCh[s] != null)
					{
						mat.hwCh[s].set_slot_status(SLOT_STAUS_E.SLOT_DISABLE, idx);
						// An error code already on the channel is kept, so the first error wins
						// and the new code is only logged. The material-level file below still
						// takes the new ErrorCode.
						if (mat.hwCh[s].get_error_code() > 0)
						{
							LogMachine.getInstance().AddLog("MAT-DIS2", "\t\t\tignore err-code=" + mat.hwCh[s].get_error_code());
						}
						else
						{
							mat.hwCh[s].set_error_code(ErrorCode);
						}

						SetMaterialRecord(__get_filename_short(mat.id, s, idx), reason);
						SetMaterialOverride(__get_filename_short(mat.id, s, idx), SLOT_STAUS_E.SLOT_DISABLE.toString());
					}
				}
			}
			else
			{
				if (mat.hwCh[slot] != null)
				{
					mat.hwCh[slot].set_slot_status(SLOT_STAUS_E.SLOT_DISABLE, idx);
					if (mat.hwCh[slot].get_error_code() > 0)
					{
						LogMachine.getInstance().AddLog("MAT-DIS2", "\t\t\tignore err-code=" + mat.hwCh[slot].get_error_code());
					}
					else
					{
						mat.hwCh[slot].set_error_code(ErrorCode);
					}

					SetMaterialRecord(__get_filename_short(mat.id, slot, idx), reason);
					SetMaterialOverride(__get_filename_short(mat.id, slot, idx), SLOT_STAUS_E.SLOT_DISABLE.toString());
				}
			}

			// This runs even when no channel was changed, and with ErrorCode 0 it resets the
			// material-level error file to 0.
			__set_mat_error_code(mat, ErrorCode);
		}
		else
		{
			if (slot == -1)
			{
				LogMachine.getInstance().AddLog("MAT-DIS2", " hw=" + mat.hwCh.length);
				for (int s = 0; s < mat.hwCh.length; s++)
				{

					if (mat.hwCh[s] != null)
					{
						LogMachine.getInstance().AddLog("MAT-DIS2", " sts=" + mat.hwCh[s].get_slot_status(idx));
						// Check for hide before the status is overwritten below, since after that
						// the slot would no longer read as SLOT_HIDE and a hidden-to-shown change
						// would not request the app restart.
						if (mat.hwCh[s].get_slot_status(idx) == SLOT_STAUS_E.SLOT_HIDE)
						{
							DeviceManager.getInstance().set_need_restart_app_when_ide("mat=" + mat.id + " ch=" + mat.hwCh[s].ch_id + " change hide to show", 60);
						}

						// A SLOT_DONE channel keeps its status, but its error code is still
						// cleared below.
						if (mat.hwCh[s].get_slot_status(idx) != SLOT_STAUS_E.SLOT_DONE)
						{
							mat.hwCh[s].set_slot_status(SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT, idx);
						}
						mat.hwCh[s].set_error_code(0);

						SetMaterialRecord(__get_filename_short(mat.id, s, idx), reason);
						SetMaterialOverride(__get_filename_short(mat.id, s, idx), SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT.toString());
					}

				}
			}
			else
			{
				if (mat.hwCh[slot] != null)
				{
					if (mat.hwCh[slot].get_slot_status(idx) == SLOT_STAUS_E.SLOT_HIDE)
					{
						DeviceManager.getInstance().set_need_restart_app_when_ide("mat=" + mat.id + " ch=" + mat.hwCh[slot].ch_id + " change hide to show", 60);
					}

					if (mat.hwCh[slot].get_slot_status(idx) != SLOT_STAUS_E.SLOT_DONE)
					{
						mat.hwCh[slot].set_slot_status(SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT, idx);
					}
					mat.hwCh[slot].set_error_code(0);

					SetMaterialRecord(__get_filename_short(mat.id, slot, idx), reason);
					SetMaterialOverride(__get_filename_short(mat.id, slot, idx), SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT.toString());
				}

			}

			__set_mat_error_code(mat, 0);
		}
		CheckMaterial();

	}

	/**
	 * Writes only the material error file and the record. Channel status, the override file and
	 * CheckMaterial are left untouched.
	 */
	public void SetStatusMaterial_Short(materialInfo mat, int slot, int idx, String reason, int ErrorCode)
	{

		__set_mat_error_code(mat, ErrorCode);
		SetMaterialRecord(__get_filename_short(mat.id, slot, idx), reason);
	}

	/**
	 * The first material mapping this channel is disabled. When the mapping flags are off or
	 * nothing matches, the channel is disabled at hardware level instead.
	 */
	public void __disable_material_by_channel(int ch, String reason, int error_code)
	{
		boolean found = false;
		if (DeviceManager.new_process_error && DeviceManager.hardware_map_enable)
		{
			for (int m = 0; m < data.size(); m++)
			{
				materialInfo mat_info = data.get(m);

				mapping hw_mp = mat_info.GetHardwareChannelByChID(ch);

				if (hw_mp != null)
				{
					SetStatusMaterial(mat_info, hw_mp.slot_index, __INDEX_FOR_ERROR_DISABLE, true, reason, error_code);
					found = true;
					break;
				}
			}
		}
		if (!found)
		{
			DeviceManager.getInstanceHW().SetChannelDisable(ch, __INDEX_FOR_ERROR_DISABLE, reason, error_code);
		}

	}

	/**
	 * No error code is passed, and nothing happens when the channel is unmapped or the mapping
	 * flags are off. There is no hardware-level fallback.
	 */
	public void __disable_material_by_channel(int ch, String reason)
	{

		if (DeviceManager.new_process_error && DeviceManager.hardware_map_enable)
		{
			for (int m = 0; m < data.size(); m++)
			{
				materialInfo mat_info = data.get(m);

				mapping hw_mp = mat_info.GetHardwareChannelByChID(ch);

				if (hw_mp != null)
				{
					SetStatusMaterial(mat_info, hw_mp.slot_index, __INDEX_FOR_ERROR_DISABLE, true, reason, 0);

					// The status export is queued only after the status change above has been
					// recorded.
					CoffeeControl.getInstance().add_cmd("export-status", reason);
					return;
				}
			}
		}

	}

	public void __override_disable_material_by_channel(int ch, String reason)
	{

		if (DeviceManager.new_process_error && DeviceManager.hardware_map_enable)
		{
			for (int m = 0; m < data.size(); m++)
			{
				materialInfo mat_info = data.get(m);

				mapping hw_mp = mat_info.GetHardwareChannelByChID(ch);
				
				if (hw_mp != null)
				{
					// The override listener is told before the status changes. false means
					// disable.
					if (mat_info.__on_override != null)
					{
						mat_info.__on_override.OnOverride(false, reason);
					}
					SetStatusMaterial(mat_info, hw_mp.slot_index, __INDEX_FOR_USER_DISABLE, true, reason, 0);

					CoffeeControl.getInstance().add_cmd("export-status", reason);
					return;
				}
			}
		}

	}

	public void __enable_material_by_channel(int ch, String reason)
	{

		boolean found = false;

		if (DeviceManager.new_process_error && DeviceManager.hardware_map_enable)
		{
			for (int m = 0; m < data.size(); m++)
			{
				materialInfo mat_info = data.get(m);

				mapping hw_mp = mat_info.GetHardwareChannelByChID(ch);

				if (hw_mp != null)
				{
					found = true;
					int err = hw_mp.get_error_code();
					if (err > 0)
					{
						LogMachine.getInstance().LogMon("MAT-DIS6", "Have error code " + err);
						// A raised backend error event is cleared before the channel is enabled,
						// so it is not left active.
						MACHINE_ERROR_CODE err_code = backEndService.getInstance().GetErrorCodeByInt(err);
						if (err_code != null)
						{
							if (err_code.GetEventHappend())
							{
								err_code.OnEvent(false, " reason");
							}
						}
					}
					SetStatusMaterial(mat_info, hw_mp.slot_index, __INDEX_FOR_ERROR_DISABLE, false, reason, 0);
					CoffeeControl.getInstance().add_cmd("export-status", reason);
					break;
				}
			}
		}
		if (!found)
		{
			DeviceManager.getInstanceHW().SetChannelEnable(ch, __INDEX_FOR_ERROR_DISABLE, reason);
		}
	}

	/**
	 * Passing 0 as error_code_check enables a channel with no error code and skips the event
	 * clearing.
	 */
	public void __enable_material_by_channel(int ch, String reason, int error_code_check)
	{
		boolean found = false;

		if (DeviceManager.new_process_error && DeviceManager.hardware_map_enable)
		{
			for (int m = 0; m < data.size(); m++)
			{
				materialInfo mat_info = data.get(m);

				mapping hw_mp = mat_info.GetHardwareChannelByChID(ch);

				if (hw_mp != null)
				{
					found = true;		
					// Enables only when the channel's current code equals error_code_check. On a
					// mismatch the loop goes on to later materials, but found stays true, so there
					// is no hardware-level fallback.
					if (hw_mp.get_error_code() == error_code_check)
					{
						if (error_code_check > 0)
						{
							LogMachine.getInstance().LogMon("MAT-DIS6", "Have error code " + error_code_check);
							MACHINE_ERROR_CODE err_code = backEndService.getInstance().GetErrorCodeByInt(error_code_check);
							if (err_code != null)
							{
								LogMachine.getInstance().LogMon("MAT-DIS6", " Happened " + err_code.GetEventHappend());
							}

							if (err_code != null)
							{
								if (err_code.GetEventHappend())
								{
									err_code.OnEvent(false, " enable");
								}
							}

						}

						SetStatusMaterial(mat_info, hw_mp.slot_index, __INDEX_FOR_ERROR_DISABLE, false, reason, 0);
						CoffeeControl.getInstance().add_cmd("export-status", reason);
						break;
					}
					else
					{
						LogMachine.getInstance().AddLog("MAT-DIS2", "\t\t\t\t ignore ch= " + ch + " err_curr=" + hw_mp.get_error_code() + " err_check=" + error_code_check);
					}
				}
			}
		}
		if (!found)
		{
			DeviceManager.getInstanceHW().SetChannelEnable(ch, __INDEX_FOR_ERROR_DISABLE, reason);
		}
	}

	public boolean __enable_material_with_low_by_channel(int ch, String reason)
	{

		if (DeviceManager.new_process_error && DeviceManager.hardware_map_enable)
		{
			for (int m = 0; m < data.size(); m++)
			{
				materialInfo mat_info = data.get(m);

				mapping hw_mp = mat_info.GetHardwareChannelByChID(ch);
				if (hw_mp != null)
				{
					LogMachine.getInstance().LogMon("MAT-DIS2", "CH=" + ch + " ch=" + hw_mp.get_ch_id());
				}
				else
				{
					LogMachine.getInstance().LogMon("MAT-DIS2", "CH=" + ch + " mat=" + mat_info.getID());
				}

				if (hw_mp != null)
				{
					// A mapping whose id differs from ch does not end the search. The loop moves
					// on to the next material.
					if (hw_mp.get_ch_id() == ch)
					{
						// The first material whose mapping matches decides the result. If it is
						// not still low, the method returns false without checking other
						// materials.
						if (mat_info.__still_low)
						{
							LogMachine.getInstance().AddLog("MAT-DIS2", " enable-with-low ch= " + ch + "reason=" + reason);

							SetStatusMaterial(mat_info, hw_mp.slot_index, __INDEX_FOR_ERROR_DISABLE, false, reason, 0);
							CoffeeControl.getInstance().add_cmd("export-status", reason);

							return true;
						}
						else
						{
							LogMachine.getInstance().LogMon("MAT-DIS2", "CH=" + ch + " still_low=" + mat_info.__still_low);
							return false;
						}
					}
				}
			}
		}
		return false;
	}

	public boolean __enable_material_with_pay_timeout_low_by_channel(int ch, String reason)
	{

		if (DeviceManager.new_process_error && DeviceManager.hardware_map_enable)
		{
			for (int m = 0; m < data.size(); m++)
			{
				materialInfo mat_info = data.get(m);

				mapping hw_mp = mat_info.GetHardwareChannelByChID(ch);
				if (hw_mp != null)
				{
					LogMachine.getInstance().LogMon("MAT-DIS2", "CH=" + ch + " ch=" + hw_mp.get_ch_id());
				}
				else
				{
					LogMachine.getInstance().LogMon("MAT-DIS2", "CH=" + ch + " mat=" + mat_info.getID());
				}
				if (hw_mp != null)
				{
					if (hw_mp.get_ch_id() == ch)
					{
						int err_code = hw_mp.get_error_code();
						MACHINE_ERROR_CODE merr = backEndService.getInstance().GetErrorCodeByInt(err_code);
						// Enables only when the channel's error code maps to an error whose tag
						// contains "PAY". Any other code returns false.
						if (merr.get_tag().contains("PAY"))
						{
							LogMachine.getInstance().AddLog("MAT-DIS2", " enable-with-pay ch= " + ch + "reason=" + reason);

							SetStatusMaterial(mat_info, hw_mp.slot_index, __INDEX_FOR_ERROR_DISABLE, false, reason, 0);
							CoffeeControl.getInstance().add_cmd("export-status", reason);

							return true;
						}
						else
						{
							LogMachine.getInstance().LogMon("MAT-DIS2", "CH=" + ch + " still_low=" + mat_info.__still_low + " code=" + err_code);
							return false;
						}
					}
				}
			}
		}
		return false;
	}

	public void __override_enable_material_by_channel(int ch, String reason)
	{

		if (DeviceManager.new_process_error && DeviceManager.hardware_map_enable)
		{
			for (int m = 0; m < data.size(); m++)
			{
				materialInfo mat_info = data.get(m);

				mapping hw_mp = mat_info.GetHardwareChannelByChID(ch);

				if (hw_mp != null)
				{
					if (mat_info.__on_override != null)
					{
						// true tells the override listener the user is enabling.
						mat_info.__on_override.OnOverride(true, reason);
					}
					SetStatusMaterial(mat_info, hw_mp.slot_index, __INDEX_FOR_USER_DISABLE, false, reason, 0);
					CoffeeControl.getInstance().add_cmd("export-status", reason);

					return;
				}
			}
		}

	}

	public void __override_hide_material_none_brew(int mat_id, String ext, String reason)
	{

		materialInfo mat_info = GetDataWithID(mat_id);

		if (mat_info != null)
		{
			LogMachine.getInstance().AddLog("MAT-DIS", "override hide mat_id = " + mat_id + " Reason =" + reason);
			LogMachine.getInstance().VendingLog("MAT-DIS", "override hide mat_id = " + mat_id + " Reason =" + reason);

			// disable and the onchange callback are set before the slots are hidden. No status
			// export is queued here.
			mat_info.disable = true;
			if (mat_info.__onchange != null)
			{
				LogMachine.getInstance().AddLog("MAT-DIS5", "Call onchange");
				mat_info.__onchange.OnChange(false);
			}

			mat_info.disable_tag = ext;

			SetStatusMaterialHide(mat_info, -1, __INDEX_FOR_USER_DISABLE, reason);

		}
		else
		{
			LogMachine.getInstance().AddLog("MAT", "ERROR mat_id = " + mat_id + " [" + reason + "]");
		}

	}

	public void __override_show_material_none_brew(int mat_id, String ext, String reason)
	{

		materialInfo mat_info = GetDataWithID(mat_id);

		if (mat_info != null)
		{
			if (mat_info.__onchange != null)
			{
				LogMachine.getInstance().AddLog("MAT-DIS5", "Call onchange [" + mat_info.disable + "]");

				// onchange(true) fires only if the material was disabled. The disable flag itself
				// is left unchanged.
				if (mat_info.disable)
				{
					mat_info.__onchange.OnChange(true);
				}
			}

			mat_info.disable_tag = ext;

			LogMachine.getInstance().AddLog("MAT-DIS", "override show mat_id = " + mat_id + " Reason =" + reason);
			LogMachine.getInstance().VendingLog("MAT-DIS", "override show mat_id = " + mat_id + " Reason =" + reason);

			// Only slot 0 is re-enabled, under the user index.
			SetStatusMaterial(mat_info, 0, __INDEX_FOR_USER_DISABLE, false, reason, 0);
			CoffeeControl.getInstance().add_cmd("export-status", "enable-mat1");

		}
		else
		{
			LogMachine.getInstance().AddLog("MAT", "ERROR mat_id = " + mat_id + " [" + reason + "]");
		}

	}

	public void __override_disable_material_none_brew(int mat_id, String ext, String reason, int ErrorCode)
	{
		// Does nothing unless new_process_error is set, but unlike the channel methods it does not
		// check hardware_map_enable.
		if (DeviceManager.new_process_error)
		{
			materialInfo mat_info = GetDataWithID(mat_id);

			if (mat_info != null)
			{

				// The log entries and the append flag happen only on the change from enabled to
				// disabled. Repeat calls just refresh the status.
				if (!mat_info.disable)
				{
					LogMachine.getInstance().AddLog("MAT-DIS", "override disable mat_id = " + mat_id + " Reason =" + reason);
					LogMachine.getInstance().VendingLog("MAT-DIS", "override disable mat_id = " + mat_id + " Reason =" + reason);
					Material.material_disable_change_append = true;
				}

				mat_info.disable = true;
				if (mat_info.__onchange != null)
				{
					LogMachine.getInstance().AddLog("MAT-DIS5", "Call onchange");
					mat_info.__onchange.OnChange(false);
				}

				mat_info.disable_tag = ext;
				SetStatusMaterial(mat_info, -1, __INDEX_FOR_USER_DISABLE, true, reason, ErrorCode);

			}
			else
			{
				LogMachine.getInstance().AddLog("MAT", "ERROR mat_id = " + mat_id + " [" + reason + "]");
			}
		}
	}
}
