package com.tordenia.forthlib;

import com.tordenia.forthlib.Hardware.ParserCallback;
import com.tordenia.forthlib.backEndService.ErrorNotiEvent;
import com.tordenia.forthlib.backEndService.MACHINE_ERROR_CODE;

public class CoffeeControl implements ParserCallback.SerialReturn {
    public boolean ignore_fallling_cup_error;

    private int count_down_falling_cup;
    public boolean alarm_falling_cup_happend;

    public boolean ignore_coffee_error;
    public boolean ignore_ice_error;
    public boolean ignore_tower_error;
    private int MachineFailNumber;
    private String str_cmd;
    private String str_clear_error_code_version2;
    private MACHINE_ERROR_CODE[] machine_error_code;

    public int GetMachineFailNumber()
    {
        return MachineFailNumber;
    }
    public MACHINE_ERROR_CODE GetErrorMachineCode()
    {
        return machine_error_code[0];
    }
    public void SetIgnoreFallingCupError(boolean v,int init_count)
    {
        ignore_fallling_cup_error = v;
        count_down_falling_cup = init_count;
        alarm_falling_cup_happend = false;
        LogMachine.getInstance().AddLog("CFE-CTL-CUP","CUP ignore ="+ ignore_fallling_cup_error+ " count="+init_count);

    }
    //return true == end count down
    public boolean is_count_down_end()
    {
        LogMachine.getInstance().AddLog("CFE-CTL", "Count down ===============> " + count_down_falling_cup);
        // The guard stops the count at zero, so calls after the end keep returning true.
        if(count_down_falling_cup>0) count_down_falling_cup--;

        if(count_down_falling_cup>0) return false;

        // The window is over, so falling-cup errors are no longer ignored.
        ignore_fallling_cup_error = false;
        return true;

    }
    /**
     * Resets the ignore flag, the countdown and the alarm together.
     */
    public void falling_cup_clear(){ignore_fallling_cup_error = false;count_down_falling_cup = 0;alarm_falling_cup_happend = false;}

    public void SetIgnoreFallingCupError()
    {
        ignore_fallling_cup_error = true;
        alarm_falling_cup_happend = false;
        LogMachine.getInstance().AddLog("CFE-CTL-CUP","CUP set! ignore");
    }

    /**
     * Determine if no cup error has occurred.
     * @return true if no cup error has occurred
     */
    public boolean cup_is_no_error(){ return backEndService.getInstance().IsNormalCheckCanContinueBrew(cup_part_error);}

    /**
     * Check if all errors found can continue BREW.
     * @return true if BREW can be performed.
     */
    public boolean IsCheckPartBrewCanContinueBREW()
    {
        boolean conti = backEndService.getInstance().IsNormalCheckCanContinueBrew(material_pay_timeout_error);
        if(!conti)return conti;

        conti = backEndService.getInstance().IsNormalCheckCanContinueBrew(front_door_noti_error);
        if(!conti)return conti;

        conti = backEndService.getInstance().IsNormalCheckCanContinueBrew(front_door_lid_status_error);
        if(!conti)return conti;

        if(!ignore_tower_error)
        {
            conti = backEndService.getInstance().IsNormalCheckCanContinueBrew(powder_tower_error);
            if(!conti)return conti;
        }

        conti = backEndService.getInstance().IsNormalCheckCanContinueBrew(blender_error);
        if(!conti)return conti;

        conti = backEndService.getInstance().IsNormalCheckCanContinueBrew(general_error);
        if(!conti)return conti;

        if(!ignore_coffee_error)
        {
            conti = backEndService.getInstance().IsNormalCheckCanContinueBrew(coffee_part_error);
            if(!conti)return conti;
        }
        if(!ignore_ice_error)
        {
            conti = backEndService.getInstance().IsNormalCheckCanContinueBrew(ice_part_error);
            if(!conti)return conti;
        }
        conti = backEndService.getInstance().IsNormalCheckCanContinueBrew(cup_part_error);
        if(!conti)return conti;
        conti = backEndService.getInstance().IsNormalCheckCanContinueBrew(communication_part_error);
        if(!conti)return conti;

        return conti;
    }

    /**
     * Get the cup error code
     */
    public MACHINE_ERROR_CODE IsCheckPartBrewCupCode()
    {
        MACHINE_ERROR_CODE conti = backEndService.getInstance().IsNormalCheckCanContinueBrewCode(cup_part_error);
        if(conti != MACHINE_ERROR_CODE.MACHINE_NORMAL_E) return conti;

        return conti;
    }

    /**
     * Get the error code of CanContinueBREW
     * @return MACHINE_ERROR_CODE
     */
    public MACHINE_ERROR_CODE IsCheckPartBrewCanContinueBREWCode()
    {
        final MACHINE_ERROR_CODE normal = MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
        MACHINE_ERROR_CODE conti = normal;

        conti = backEndService.getInstance().IsNormalCheckCanContinueBrewCode(material_pay_timeout_error);
        if(conti != normal) return conti;

        conti = backEndService.getInstance().IsNormalCheckCanContinueBrewCode(front_door_noti_error);
        if(conti != normal) return conti;

        conti = backEndService.getInstance().IsNormalCheckCanContinueBrewCode(front_door_lid_status_error);
        if(conti != normal) return conti;

        if(!ignore_tower_error)
        {
            conti = backEndService.getInstance().IsNormalCheckCanContinueBrewCode(powder_tower_error);
            if(conti != normal)return conti;

        }
        conti = backEndService.getInstance().IsNormalCheckCanContinueBrewCode(blender_error);
        if(conti != normal)return conti;

        conti = backEndService.getInstance().IsNormalCheckCanContinueBrewCode(general_error);
        if(conti != normal )return conti;
        if(!ignore_coffee_error)
        {
            conti = backEndService.getInstance().IsNormalCheckCanContinueBrewCode(coffee_part_error);
            if(conti != normal)return conti;

        }


        // Always report a cup error prior to an ice error
        conti = backEndService.getInstance().IsNormalCheckCanContinueBrewCode(cup_part_error);
        if(conti != normal) return conti;

        if(!ignore_ice_error)
        {
            conti = backEndService.getInstance().IsNormalCheckCanContinueBrewCode(ice_part_error);
            if(conti != normal)return conti;
        }

        conti = backEndService.getInstance().IsNormalCheckCanContinueBrewCode(communication_part_error);
        if(conti != normal)return conti;

        // The Thai SMD error is reported after the communication part error
        if(MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SMD_ERROR.GetEventHappend()) return MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SMD_ERROR;
        return conti;
    }

    /**
     * Send the clear-error-code commands
     */
    public void ClearErrorCode()
    {
        // Both clear commands are queued, str_cmd first, then the version-2 form.
        add_cmd(str_cmd);
        add_cmd(str_clear_error_code_version2);
    }

    private ErrorNotiEvent front_door_noti_error;
    private ErrorNotiEvent	blender_error;
    private ErrorNotiEvent coffee_part_error;
    private ErrorNotiEvent	ice_part_error;
    private ErrorNotiEvent	cup_part_error;
    private ErrorNotiEvent	communication_part_error;
    private ErrorNotiEvent	powder_tower_error;
    private ErrorNotiEvent	general_error;
    private ErrorNotiEvent	front_door_lid_status_error;
    private ErrorNotiEvent	material_pay_timeout_error;
}
